/*
 * Implements a cyberware curio that poisons its wearer on a timer while shortening harmful effects
 * on them. curioTick counts down a per-stack counter and, when inoculation is unlocked, applies
 * poison and grants relic experience. The static EffectAppliedEvent handler sums the fortification
 * and acquired_immunity contributions of every equipped copy. modifyEffect then either turns
 * poison into regeneration or re-adds a harmful effect with a shorter duration and possibly a
 * lower amplifier, and the original is cancelled. The static currentlyInPotionEvent flag is held
 * around that work so that effects it adds itself pass through untouched.
 */
package com.renvitia.morerelics.relics;

import com.renvitia.morerelics.Config;
import com.renvitia.morerelics.MoreRelics;
import com.renvitia.morerelics.dataComponents.DataComponentHandler;
import com.renvitia.morerelics.dataComponents.IntegerCounter;

import it.hurts.sskirillss.relics.api.relics.RelicTemplate;
import it.hurts.sskirillss.relics.api.relics.abilities.AbilitiesTemplate;
import it.hurts.sskirillss.relics.api.relics.abilities.AbilityTemplate;
import it.hurts.sskirillss.relics.api.relics.abilities.stats.AbilityStatTemplate;
import it.hurts.sskirillss.relics.init.RelicsScalingModels;
import it.hurts.sskirillss.relics.items.relics.base.data.leveling.LevelingTemplate;
import it.hurts.sskirillss.relics.items.relics.base.data.loot.LootTemplate;
import it.hurts.sskirillss.relics.items.relics.base.data.loot.misc.LootEntries;
import it.hurts.sskirillss.relics.utils.EntityUtils;
import it.hurts.sskirillss.relics.utils.MathUtils;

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
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.living.MobEffectEvent;

import top.theillusivec4.curios.api.SlotContext;

@EventBusSubscriber
public class VertebraX extends CyberwareBase {
    // Prevents reduction of effects gained through this eventually
    public static boolean currentlyInPotionEvent = false;

    public VertebraX(Item.Properties properties) {super(properties);}

    @Override public RelicTemplate constructDefaultRelicTemplate() {
        // Stats scale additively from an initial range toward a target; for example, fortification
        // reduction starts between 12 and 20 and scales toward 36. Fortification needs level 3,
        // and acquired_immunity and cyberpsychosis need level 5. Rank is capped at 0, and the
        // relic is an End loot entry.
        return RelicTemplate.builder()
                .abilities(AbilitiesTemplate.builder()
                        .ability(AbilityTemplate.builder("inoculation")
                                .initialMaxLevel(0)
                                .requiredLevel(0)
                                .build()
                        )
                        .ability(AbilityTemplate.builder("fortification")
                                .stat(AbilityStatTemplate.builder("reduction")
                                        .initialValue(12, 20)
                                        .targetValue(RelicsScalingModels.ADDITIVE.get(), 36)
                                        .formatValue(value -> MathUtils.round(value, 2))
                                        .build())
                                .stat(AbilityStatTemplate.builder("increase")
                                        .initialValue(15, 25)
                                        .targetValue(RelicsScalingModels.ADDITIVE.get(), 45)
                                        .formatValue(value -> MathUtils.round(value, 2))
                                        .build())
                                .initialMaxLevel(5)
                                .requiredLevel(3)
                                .build()
                        )
                        .ability(AbilityTemplate.builder("acquired_immunity")
                                .initialMaxLevel(0)
                                .requiredLevel(5)
                                .build()
                        )
                        .ability(AbilityTemplate.builder("cyberpsychosis")
                                .stat(AbilityStatTemplate.builder("chance")
                                        .initialValue(3, 5)
                                        .targetValue(RelicsScalingModels.ADDITIVE.get(), 8)
                                        .formatValue(value -> MathUtils.round(value, 2))
                                        .build())
                                .stat(AbilityStatTemplate.builder("duration")
                                        .initialValue(4, 7)
                                        .targetValue(RelicsScalingModels.ADDITIVE.get(), 13)
                                        .formatValue(value -> MathUtils.round(value, 2))
                                        .build())
                                .initialMaxLevel(3)
                                .requiredLevel(5)
                                .build()
                        )
                        .build())
                .leveling(LevelingTemplate.builder()
                        .maxRank(0)
                        .initialCost(120)
                        .step(30)
                        .build()
                )
                .loot(LootTemplate.builder()
                        .entry(LootEntries.THE_END)
                        .build()
                )
                .build();
    }

    @Override
    public void curioTick(SlotContext slotContext, ItemStack stack) {
        // The counter and poison are handled on the server side only.
        if (slotContext.entity().level().isClientSide) {
            return;
        }

        IntegerCounter counter = DataComponentHandler.getIntegerCounter(stack);
        int poisonApplyCounter = counter.current();
        // The stored value drops once per tick. After a reset to 50 it reaches 0 on the fiftieth
        // tick and fires on the next, so poison comes every 51 ticks.
        if (poisonApplyCounter > 0) {
            poisonApplyCounter--;
        } else {
            if (isAbilityUnlocked(slotContext.entity(), stack,"inoculation")) {
                MobEffectInstance poisonEffect = new MobEffectInstance(MobEffects.POISON, 100);
                slotContext.entity().addEffect(poisonEffect);
                addRelicExp(slotContext.entity(), stack, 1);
            }

            poisonApplyCounter = 50;
        }
        // Writes the counter back through stack.set every tick so that the countdown persists on
        // the stack.
        stack.set(DataComponentHandler.INT_COUNTER, counter.getUpdatedCounter(poisonApplyCounter));
    }

    @SubscribeEvent
    public static void EffectAppliedEvent(MobEffectEvent.Applicable event) {
        // Nested events fired by the addEffect calls below return here while the flag is set, so
        // replacement effects are not modified a second time.
        if (!(event.getEntity() instanceof Player player) || player.level().isClientSide || currentlyInPotionEvent) {
            return;
        }
        currentlyInPotionEvent = true;


        // One-element arrays let the forEach lambda add into them.
        final float[] reductionAmount = {0};
        final float[] amplifierReductionChance = {0};
        final boolean[] canTransformPoison = {false};

        // Read once before the loop. Cyberpsychosis raises each copy's reduction by half (20
        // becomes 30) and makes any opposite effect level II.
        boolean hasCyber = player.hasEffect(MoreRelics.CYBERPSYCHOSIS.getDelegate());
        // Several equipped copies add their stats together, and immunity is on if any single copy
        // has it unlocked.
        EntityUtils.findEquippedCurios(player, MoreRelics.VERTEBRAX.get()).forEach((stack) -> {
            VertebraX item = (VertebraX) stack.getItem();

            if (item.isAbilityUnlocked(player, stack, "fortification")) {
                reductionAmount[0] += (float) item.getAbilityStat(player, stack, "fortification", "reduction") * (hasCyber ? 1.5f : 1f);
                amplifierReductionChance[0] += (float) item.getAbilityStat(player, stack, "fortification", "increase");
            }

            if (item.isAbilityUnlocked(player, stack, "acquired_immunity")) {
                canTransformPoison[0] = true;
            }
        });

        MobEffectInstance instance = event.getEffectInstance();
        // When modifyEffect has already added its own replacement, the original is blocked so that
        // only the replacement applies.
        if (modifyEffect(player, instance, canTransformPoison, amplifierReductionChance, reductionAmount, hasCyber ? 1 : 0)) {
            event.setResult(MobEffectEvent.Applicable.Result.DO_NOT_APPLY);
        }

        // Cleared only after every nested addEffect call has returned.
        currentlyInPotionEvent = false;
    }

    /**
     * Returns true only when a replacement effect was added. Poison conversion takes priority over
     * duration reduction. Excluded effects, non-harmful effects other than convertible poison, and
     * harmful ones with zero total reduction return false and apply unchanged.
     */
    public static boolean modifyEffect(LivingEntity player, MobEffectInstance instance, boolean[] canTransformPoison, float[] amplifierReductionChance, float[] reductionAmount, int hasCyber) {
        // If excluded then return before changing anything
        if (Config.VERTEBRAX_EFFECT_EXCLUDE.get().contains(instance.getEffect().getRegisteredName())) {
            return false;
        }

        if (canTransformPoison[0] && instance.is(MobEffects.POISON)) {
            transformPoisonToRegeneration(player, instance);
        } else if (reductionAmount[0] > 0.0F && instance.getEffect().value().getCategory() == MobEffectCategory.HARMFUL) {
            reduceEffectDuration(player, instance, reductionAmount[0], amplifierReductionChance[0], hasCyber);
        } else {
            return false;
        }
        return true;
    }

    // Transform poison into regeneration but with same duration
    private static void transformPoisonToRegeneration(LivingEntity player, MobEffectInstance poisonInstance) {
        int originalDuration = poisonInstance.getDuration();
        // Amplifier and the ambient, visible and icon flags are copied too, so Poison II for 200
        // ticks becomes Regeneration II for 200 ticks.
        MobEffectInstance regenEffect = new MobEffectInstance(
                MobEffects.REGENERATION,
                originalDuration,
                poisonInstance.getAmplifier(),
                poisonInstance.isAmbient(),
                poisonInstance.isVisible(),
                poisonInstance.showIcon()
        );
        player.addEffect(regenEffect);
    }

    // Reduce a harmful to be shorter
    private static void reduceEffectDuration(LivingEntity player, MobEffectInstance instance, float reductionPercent, float amplifierReductionChance, int hasCyber) {
        int originalDuration = instance.getDuration();

        // Chance that we remove an amplifier depending on the ability's chance
        boolean doReduceAmplifier = false;
        Random rand = new Random();
        // The chance is a percentage; a value of 25 succeeds on a quarter of rolls.
        if (rand.nextFloat() < amplifierReductionChance / 100.0F) {
            doReduceAmplifier = true;
        }

        // We will reduce more if there is no amplifier (as it would otherwise be worthless).
        // Although will also run an opposite effect so probably alright
        float effectiveReduction = (instance.getAmplifier() == 0 && doReduceAmplifier) ? reductionPercent + 20F : reductionPercent;
        // The amplifier never drops below 0.
        int newAmplifier = Math.max(instance.getAmplifier() - (doReduceAmplifier ? 1 : 0), 0);
        int reducedDuration = (int)(originalDuration * (1.0F - (effectiveReduction / 100.0F)));

        MobEffectInstance newInstance = new MobEffectInstance(
                instance.getEffect(),
                reducedDuration,
                newAmplifier,
                instance.isAmbient(),
                instance.isVisible(),
                instance.showIcon()
        );

        // Added straight to the entity; the caller cancels the original effect.
        player.addEffect(newInstance);

        if (doReduceAmplifier) {
            // We visualize the lost amplifier (as its otherwise hided)
            String effectID = instance.getEffect().getRegisteredName();
            // Config maps an effect's registered name to the id of its opposite; effects without
            // an entry get no opposite.
            String oppositeID = Config.getOpposites().get(effectID);

            if (oppositeID != null) {
                Optional<Holder.Reference<MobEffect>> oppositeEffect = BuiltInRegistries.MOB_EFFECT.getHolder(ResourceLocation.parse(oppositeID));
                // Only a registered, beneficial opposite is applied. For example, 2400 ticks of
                // the harmful effect give 1200 ticks of the opposite, and anything of 12000 ticks
                // or more gives the 6000 cap.
                if (oppositeEffect.isPresent() && oppositeEffect.get().value().isBeneficial()) {
                    MobEffectInstance opposite = new MobEffectInstance(
                            oppositeEffect.get(),
                            // Half the original duration, at most five minutes
                            Math.min(originalDuration / 2, 6000),
                            // Stronger while under cyberpsychosis
                            hasCyber,
                            instance.isAmbient(),
                            instance.isVisible(),
                            instance.showIcon()
                    );

                    // The brewing sound is played only when an opposite effect is actually
                    // granted.
                    player.level().playSound(null, player.getX(), player.getY(), player.getZ(),
                            SoundEvents.BREWING_STAND_BREW, SoundSource.PLAYERS, 0.8f, 1.6f);
                    player.addEffect(opposite);
                }
            }
        }
    }
}
