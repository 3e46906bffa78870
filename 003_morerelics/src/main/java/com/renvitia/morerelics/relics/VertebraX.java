/*
 * This relic poisons its wearer on a repeating cycle to earn relic experience and, once later
 * abilities unlock, reshapes harmful effects that land on a player. curioTick runs on the server
 * for the equipped stack, counting down a tick counter stored on the stack and applying poison
 * whenever it reaches zero. A static event handler catches each effect about to be applied to a
 * player, sums ability stats across every equipped copy, and passes them to modifyEffect. That
 * method either turns poison into regeneration or reapplies a shortened, possibly weaker copy, and
 * the original application is blocked in both cases. A static flag keeps the handler from
 * reshaping the effects it adds itself.
 */
package com.renvitia.morerelics.relics;

import com.renvitia.morerelics.Config;
import com.renvitia.morerelics.MoreRelics;
import com.renvitia.morerelics.dataComponents.DataComponentHandler;
import com.renvitia.morerelics.dataComponents.IntegerCounter;

import it.hurts.sskirillss.relics.items.relics.base.data.RelicData;
import it.hurts.sskirillss.relics.items.relics.base.data.leveling.AbilitiesData;
import it.hurts.sskirillss.relics.items.relics.base.data.leveling.AbilityData;
import it.hurts.sskirillss.relics.items.relics.base.data.leveling.LevelingData;
import it.hurts.sskirillss.relics.items.relics.base.data.leveling.LevelingSourceData;
import it.hurts.sskirillss.relics.items.relics.base.data.leveling.LevelingSourcesData;
import it.hurts.sskirillss.relics.items.relics.base.data.leveling.StatData;
import it.hurts.sskirillss.relics.items.relics.base.data.leveling.misc.UpgradeOperation;
import it.hurts.sskirillss.relics.items.relics.base.data.loot.LootData;
import it.hurts.sskirillss.relics.items.relics.base.data.loot.misc.LootEntries;
import it.hurts.sskirillss.relics.utils.EntityUtils;

import java.util.List;
import java.util.Optional;
import java.util.Random;

import net.minecraft.core.Holder;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectCategory;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.living.MobEffectEvent;

import top.theillusivec4.curios.api.SlotContext;

@EventBusSubscriber
public class VertebraX extends CyberwareBase {
    public VertebraX(Properties properties) {super(properties);}

    @Override
    public RelicData constructDefaultRelicData() {
        // Inoculation is open from the start, fortification from relic level 3, and
        // acquired_immunity and cyberpsychosis from level 5. Each stat has an initial range
        // (reduction 12 to 20) plus a flat amount per upgrade (4 for reduction), and is displayed
        // rounded to two decimals. Leveling caps at 8, and inoculation is the only listed
        // experience source.
        return RelicData
                .builder()
                .abilities(AbilitiesData.builder()
                        .ability(AbilityData.builder("inoculation")
                                        .maxLevel(0)
                                        .requiredLevel(0)
                                        .build())
                        .ability(AbilityData.builder("fortification").stat(StatData.builder("reduction").initialValue(12D, 20D).upgradeModifier(UpgradeOperation.ADD, 4D).formatValue(value->Math.round(value * 100D) / 100F).build())
                                .stat(StatData.builder("increase").initialValue(15D, 25D).upgradeModifier(UpgradeOperation.ADD, 5D).formatValue(value->Math.round(value * 100D) / 100F).build()).maxLevel(5).requiredLevel(3).build())
                        .ability(AbilityData.builder("acquired_immunity")
                                .maxLevel(0)
                                .requiredLevel(5)
                                .build())
                        .ability(AbilityData.builder("cyberpsychosis").stat(StatData.builder("chance").initialValue(3D, 5D).upgradeModifier(UpgradeOperation.ADD, 1D).formatValue(value->Math.round(value * 100D) / 100F).build())
                                .stat(StatData.builder("duration").initialValue(4D, 7D).upgradeModifier(UpgradeOperation.ADD, 2D).formatValue(value->Math.round(value * 100D) / 100F).build()).maxLevel(3).requiredLevel(5).build())
                        .build())
                .leveling(LevelingData.builder
                        ().maxLevel(8).initialCost(120).step(30).sources(LevelingSourcesData.builder
                                ().source(LevelingSourceData.abilityBuilder("inoculation").build()
                                ).build()
                        ).build())
                .loot(LootData.builder().entry(LootEntries.THE_END).build())
                .build();
    }

    @Override
    public void curioTick(SlotContext slotContext, ItemStack stack) {
        // Server side only
        if (slotContext.entity().level().isClientSide()) return;
        // The counter is read from a data component on the stack, so each relic copy keeps its own
        // countdown.
        IntegerCounter counter = DataComponentHandler.getIntegerCounter(stack);
        // reduce number of ticks
        int poisonApplyCounter = counter.current();
        // When poison is applied the counter resets to 50, then drops by one on each of the next
        // 50 ticks before the next application. That makes the period 51 ticks. Each poison lasts
        // 100 ticks, so consecutive doses overlap.
        if (poisonApplyCounter > 0) {
            --poisonApplyCounter;
        } else {
            // The counter resets even while inoculation is locked, so the cycle keeps running
            // without applying anything.
            if (isAbilityUnlocked(stack, "inoculation")) {
                MobEffectInstance poisonEffect = new MobEffectInstance(MobEffects.POISON, 100);
                // For a player wearer this goes through the same Applicable event. With
                // acquired_immunity unlocked, the poison becomes regeneration instead.
                slotContext.entity().addEffect(poisonEffect);
                // Each poison application gives one point of relic experience.
                spreadRelicExperience(null, stack, 1);
            }
            // Apply poison effect every 2.5 seconds
            poisonApplyCounter = 50;
        }
        // Save
        stack.set(DataComponentHandler.INT_COUNTER, counter.getUpdatedCounter(poisonApplyCounter));
    }

    /**
     * The flag is static and shared by all players. It is set during the handler so that addEffect
     * calls made from modifyEffect, which fire the event again, return early and apply unchanged.
     */
    public static boolean currentlyInPotionEvent = false;
    @SubscribeEvent
    public static void EffectAppliedEvent(MobEffectEvent.Applicable event) {
        // Only apply effects for players, ensure we're not already in another potion event.
        if(!(event.getEntity() instanceof Player player) ||player.level().isClientSide() || currentlyInPotionEvent) return;
        currentlyInPotionEvent = true;
        // These are single-element arrays so the forEach lambda can accumulate into them.
        float[] reductionAmount = new float[]{0f};
        float[] amplifierReductionChance = new float[]{0f};
        boolean[] canTransformPoison = new boolean[]{false};
        // The value is 0 or 1. It scales the reduction by 1.5 and becomes the amplifier of any
        // opposite effect.
        int hasCyber = player.hasEffect(MoreRelics.CYBERPSYCHOSIS.getDelegate()) ? 1 : 0;
        // Consolidate Effect data from all equipped relics
        List<ItemStack> VertStacks = EntityUtils.findEquippedCurios(player, MoreRelics.VERTEBRAX.get());
        // Stats from every equipped copy are added together. For example, copies with reduction 12
        // and 20 give 32, or 48 under cyberpsychosis. Copies with increase 15 and 25 give a 40%
        // chance.
        VertStacks.forEach(stack -> {
            VertebraX item = ((VertebraX) stack.getItem());
            if (item.isAbilityUnlocked(stack, "fortification")) {
                reductionAmount[0] += ((float) item.getStatValue(stack, "fortification", "reduction") * (hasCyber * 0.5f + 1f));
                amplifierReductionChance[0] += (float) item.getStatValue(stack, "fortification", "increase");
            }
            if (item.isAbilityUnlocked(stack, "acquired_immunity")) {
                canTransformPoison[0] = true;
            }

        });
        MobEffectInstance instance = event.getEffectInstance();
        // Modify the effect according to data calculated above, cancelling the event if modifications were made.
        if (modifyEffect(player, instance, canTransformPoison, amplifierReductionChance, reductionAmount, hasCyber))
            event.setResult(MobEffectEvent.Applicable.Result.DO_NOT_APPLY);
        // Clearing the flag lets later, unrelated effects be handled again.
        currentlyInPotionEvent = false;
    }

    public static boolean modifyEffect(
            LivingEntity player, MobEffectInstance instance, boolean[] canTransformPoison, float[] amplifierReductionChance,
            float[] reductionAmount, int hasCyber) {
        // Effects whose registered name is in the exclusion config pass through unchanged, because
        // returning false leaves the event alone.
        if (Config.VERTEBRAX_EFFECT_EXCLUDE.get().contains(instance.getEffect().getRegisteredName())) return false;
        //Transform Poison effect into regeneration, when applicable
        if (canTransformPoison[0] && instance.is(MobEffects.POISON)) {
            transformPoisonToRegeneration(player, instance);
        } else if (reductionAmount[0] > 0 && instance.getEffect().value().getCategory() == MobEffectCategory.HARMFUL) {
            // Reduce duration of harmful effects, when applicable
            reduceEffectDuration(player, instance, reductionAmount[0], amplifierReductionChance[0], hasCyber);
        } else return false;
        // Poison is checked first, so with acquired_immunity it is never shortened. Returning true
        // makes the caller block the original effect.
        return true;
    }

    /**
     * The regeneration copies the poison's duration, amplifier and display flags. The poison
     * itself is dropped by the caller.
     */
    private static void transformPoisonToRegeneration(LivingEntity player, MobEffectInstance poisonInstance) {
        int originalDuration = poisonInstance.getDuration();
        MobEffectInstance regenEffect = new MobEffectInstance(
                MobEffects.REGENERATION, originalDuration,
                poisonInstance.getAmplifier(),
                poisonInstance.isAmbient(),
                poisonInstance.isVisible(),
                poisonInstance.showIcon());
        player.addEffect(regenEffect);
    }

    private static void reduceEffectDuration(LivingEntity player, MobEffectInstance instance, float reductionPercent, float amplifierReductionChance, int hasCyber) {
        int originalDuration = instance.getDuration();
        Random rand = new Random();
        // The summed chance is a percentage, so 40 means 0.4. A sum of 100 or more makes the roll
        // always succeed.
        boolean doReduceAmplifier = rand.nextFloat() < (amplifierReductionChance / 100f);
        // When the amplifier is already 0, a successful roll adds to the duration reduction instead.
        float effectiveReduction = instance.getAmplifier() == 0 && doReduceAmplifier ? reductionPercent + 20f : reductionPercent;
        // Math.max keeps an amplifier-0 effect at 0 when the roll succeeds.
        int newAmplifier = Math.max(instance.getAmplifier() - (doReduceAmplifier ? 1 : 0), 0);
        int reducedDuration = (int) (originalDuration * (1.0f - (effectiveReduction / 100f) ));
        MobEffectInstance newInstance = new MobEffectInstance(
                instance.getEffect(), reducedDuration,
                newAmplifier,
                instance.isAmbient(),
                instance.isVisible(),
                instance.showIcon());
        // This re-enters the event handler, but the flag is still set, so the shortened effect
        // applies as-is.
        player.addEffect(newInstance);
        // If our amplifier was reduced, try adding opposite effect, if applicable.
        if (!doReduceAmplifier) return;
        String effectID = instance.getEffect().getRegisteredName();
        // The opposites map links one registered effect name to another. A missing key means no
        // opposite is added.
        String oppositeID = Config.getOpposites().get(effectID);
        if (oppositeID == null) return;
        Optional<Holder.Reference<MobEffect>> oppositeEffect = BuiltInRegistries.MOB_EFFECT.getHolder(ResourceLocation.parse(oppositeID));
        // The opposite must resolve in the effect registry and be beneficial, otherwise nothing
        // more happens.
        if (oppositeEffect.isEmpty() || !oppositeEffect.get().value().isBeneficial()) return;
        // Stronger opposite effect while under cyberpsychosis.
        MobEffectInstance opposite = new MobEffectInstance(oppositeEffect.get(), Math.min(originalDuration / 2, 6000), hasCyber, instance.isAmbient(), instance.isVisible(), instance.showIcon());
        // The opposite lasts half the original duration, capped at 6000 ticks, so 400 ticks gives
        // 200. Passing a null player to playSound lets everyone nearby, including the wearer, hear
        // it.
        player.level().playSound(null, player.getX(), player.getY(), player.getZ(), SoundEvents.BREWING_STAND_BREW, SoundSource.PLAYERS, .8f, 1.6f);
        player.addEffect(opposite);
    }

}
