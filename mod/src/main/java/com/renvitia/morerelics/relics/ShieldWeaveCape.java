/*
 * Implements a cape relic that can cancel damage a player is about to take and that can raise the
 * wearer's armor. The template defines two abilities. impact_shield supplies a flat block chance
 * plus a chance per armor point, and dynamic_thread, from relic level 5, supplies an armor
 * percentage. On the server, curioTick applies or removes the armor modifier every tick, and
 * onUnequip removes it when a different item takes the slot. The static damage handler rolls once
 * for each equipped cape, cancels the hit if any roll succeeds, and grants relic experience for
 * every success.
 */
package com.renvitia.morerelics.relics;

import com.renvitia.morerelics.MoreRelics;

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

import java.util.List;
import java.util.Random;

import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.DamageTypeTags;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.living.LivingIncomingDamageEvent;

import top.theillusivec4.curios.api.SlotContext;

@EventBusSubscriber
public class ShieldWeaveCape extends MoreRelicBase {
    public ShieldWeaveCape(Properties properties) {}

    @Override
    public RelicTemplate constructDefaultRelicTemplate() {
        // flat_chance and per_armor are percentage points read by onDamageTaken, and perch is a
        // percent that curioTick divides by 100. dynamic_thread can only unlock at relic level 5,
        // and the level cost starts at 100 and grows by 50.
        return RelicTemplate.builder()
                .abilities(AbilitiesTemplate.builder()
                        .ability(AbilityTemplate.builder("impact_shield")
                                .stat(AbilityStatTemplate.builder("flat_chance")
                                        .initialValue(3D, 6D)
                                        .targetValue(RelicsScalingModels.ADDITIVE.get(), 10D)
                                        .formatValue(value -> MathUtils.round(value, 2))
                                        .build())
                                .stat(AbilityStatTemplate.builder("per_armor")
                                        .initialValue(0.15D, 0.3D)
                                        .targetValue(RelicsScalingModels.ADDITIVE.get(), 0.5D)
                                        .formatValue(value -> MathUtils.round(value, 2))
                                        .build())
                                .initialMaxLevel(5)
                                .requiredLevel(0)
                                .build())
                        .ability(AbilityTemplate.builder("dynamic_thread")
                                .stat(AbilityStatTemplate.builder("perch")
                                        .initialValue(4D, 8D)
                                        .targetValue(RelicsScalingModels.ADDITIVE.get(), 16D)
                                        .formatValue(value -> MathUtils.round(value, 2))
                                        .build())
                                .initialMaxLevel(5)
                                .requiredLevel(5)
                                .build())
                        .build())
                .leveling(LevelingTemplate.builder()
                        .maxRank(0)
                        .initialCost(100d)
                        .step(50d)
                        .build())
                .loot(LootTemplate.builder()
                        .entry(LootEntries.CAVE)
                        .entry(LootEntries.TAIGA)
                        .entry(LootEntries.MOUNTAIN)
                        .entry(LootEntries.OVERWORLD)
                        .build())
                .build();
    }

    @Override
    public void curioTick(SlotContext slotContext, ItemStack stack) {
        LivingEntity livingEntity = slotContext.entity();
        // Attribute modifiers are only changed on the server side.
        if (livingEntity.level().isClientSide) return;

        // The value is recomputed every tick, so it follows stat changes. For example, a perch of
        // 8 becomes 0.08, which with ADD_MULTIPLIED_TOTAL multiplies total armor by 1.08.
        if (isAbilityUnlocked(livingEntity, stack, "dynamic_thread")) {
            EntityUtils.applyAttribute(livingEntity, stack, Attributes.ARMOR, (float) getAbilityStat(livingEntity, stack,
                    "dynamic_thread", "perch")/100, AttributeModifier.Operation.ADD_MULTIPLIED_TOTAL);
        } else {
            // While dynamic_thread is locked, no armor bonus from this stack should remain.
            EntityUtils.removeAttribute(livingEntity, stack, Attributes.ARMOR, AttributeModifier.Operation.ADD_MULTIPLIED_TOTAL);
        }
    }

    @Override
    public void onUnequip(SlotContext slotContext, ItemStack newStack, ItemStack stack) {
        LivingEntity livingEntity = slotContext.entity();
        // If the slot is refilled with another ShieldWeaveCape, the modifier is left in place for
        // the new stack's curioTick to handle.
        if (stack.getItem() != newStack.getItem()) {
            EntityUtils.removeAttribute(livingEntity, stack, Attributes.ARMOR, AttributeModifier.Operation.ADD_MULTIPLIED_TOTAL);
        }
    }

    @SubscribeEvent
    public static void onDamageTaken(LivingIncomingDamageEvent event) {
        // Only players are protected, and only on the server, so the roll and the experience
        // happen once.
        if (!(event.getEntity() instanceof Player player) || player.level().isClientSide) return;
        // This skips hits that the player's damage cooldown would already ignore: still more than
        // 10 invulnerable ticks, a source without the bypass tag, and no more damage than
        // lastHurt. No roll or experience is spent on those hits.
        if (player.invulnerableTime > 10 && !event.getSource().is(DamageTypeTags.BYPASSES_COOLDOWN) && event.getAmount() <= player.lastHurt) return;
        // The stream below makes one independent roll for each equipped cape.
        List<ItemStack> curios = EntityUtils.findEquippedCurios(player, MoreRelics.SHIELDWEAVE_CAPE.get());
        int block = curios.stream().mapToInt(stack -> {
            ShieldWeaveCape item = (ShieldWeaveCape) stack.getItem();
            // A cape whose impact_shield is locked contributes no roll.
            if (!item.isAbilityUnlocked(player, stack, "impact_shield")) return 0;
            double flat = item.getAbilityStat(player, stack, "impact_shield", "flat_chance");
            double per = item.getAbilityStat(player, stack, "impact_shield", "per_armor");
            Random rand = new Random();
            // For example, a flat chance of 5 plus 0.3 per armor with 20 armor gives 5 + 6 = 11.
            // Armor from dynamic_thread counts here because getArmorValue reads the attribute
            // total.
            double blockChance =  flat + (per * player.getArmorValue());
            // The chance is capped at 33 percent. For example, 10 + 0.5 × 48 armor = 34, which
            // drops to 33.
            if (blockChance > 33) blockChance = 33;
            // nextFloat(100F) is uniform in [0, 100), so a chance of 11 blocks about 11 percent of
            // the time.
            int willBlock = (blockChance > rand.nextFloat(100F)) ? 1 : 0;
            // Each successful roll grants 2 experience to its own cape, even when another cape
            // also blocked the same hit.
            if (willBlock == 1) item.addRelicExp(player, stack, 2);
            return willBlock;
        }).sum();
        // block counts the successful rolls, and a single success is enough to block.
        if (block >= 1) {
            // With a null player argument the sound is played to everyone nearby, including the
            // wearer.
            player.level().playSound(null, player.getX(), player.getY(), player.getZ(), SoundEvents.IRON_GOLEM_REPAIR, SoundSource.MASTER, 0.8F, 0.8F);
            // Setting a fresh 20-tick invulnerability window means later hits that are no stronger
            // are filtered by the check above, and hurtTime replays the hurt animation as though a
            // hit had landed.
            player.invulnerableTime = 20;
            player.hurtDuration = 10;
            player.hurtTime = player.hurtDuration;
            // Canceling the event stops the damage from being applied at all.
            event.setCanceled(true);
        }
    }
}
