/*
 * Cyberware relic that cuts incoming damage to the wearing player. Each unlocked copy adds a
 * percentage reduction. It scales from min_reduction to max_reduction with the hit's size relative
 * to max health, or is the full max while the player has cyberpsychosis. The total is clamped to
 * 0–60 percent before the damage is scaled. Its second ability supplies the chance and duration
 * that CyberwareHelper reads.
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

import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.living.LivingIncomingDamageEvent;

@EventBusSubscriber
public class BioJoint extends CyberwareBase {
    public BioJoint(Item.Properties properties) {
        super(properties);
    }

    @Override
    public RelicTemplate constructDefaultRelicTemplate() {
        // Reduction stats are percentages. The cyberpsychosis ability requires relic level 5, and
        // its stats only count once it is unlocked.
        return RelicTemplate.builder()
                .abilities(AbilitiesTemplate.builder()
                        .ability(AbilityTemplate.builder("suspension")
                                .stat(AbilityStatTemplate.builder("min_reduction")
                                        .initialValue(4.0, 6.0)
                                        .targetValue(RelicsScalingModels.ADDITIVE.get(), 16)
                                        .formatValue(value -> MathUtils.round(value, 2)).build())
                                .stat(AbilityStatTemplate.builder("max_reduction")
                                        .initialValue(10.0, 15.0)
                                        .targetValue(RelicsScalingModels.ADDITIVE.get(), 35)
                                        .formatValue(value -> MathUtils.round(value, 2)).build())
                                .initialMaxLevel(5)
                                .requiredLevel(0)
                                .build())
                        .ability(AbilityTemplate.builder("cyberpsychosis")
                                .stat(AbilityStatTemplate.builder("chance")
                                        .initialValue(3.0, 5.0)
                                        .targetValue(RelicsScalingModels.ADDITIVE.get(), 8)
                                        .formatValue(value -> MathUtils.round(value, 2)).build())
                                .stat(AbilityStatTemplate.builder("duration")
                                        .initialValue(4.0, 7.0)
                                        .targetValue(RelicsScalingModels.ADDITIVE.get(), 13)
                                        .formatValue(value -> MathUtils.round(value, 2)).build())
                                .initialMaxLevel(3)
                                .requiredLevel(5)
                                .build())
                        .build())
                .leveling(LevelingTemplate.builder()
                        .maxRank(0)
                        .initialCost(100.0)
                        .step(25.0)
                        .build())
                .loot(LootTemplate.builder()
                        .entry(LootEntries.THE_NETHER)
                        .entry(LootEntries.MINESHAFT)
                        .build())
                .build();
    }

    @SubscribeEvent
    public static void onDamageTaken(LivingIncomingDamageEvent event) {
        if (!(event.getEntity() instanceof Player)) {
            return;
        }
        final Player player = ((Player) event.getEntity());

        if(player.level().isClientSide) {
            return;
        }

        double reduction = EntityUtils.findEquippedCurios(player, MoreRelics.BIOJOINT.get()).stream()
                .mapToDouble(stack -> {
                    final BioJoint item = ((BioJoint) stack.getItem());
                    // A locked suspension ability gives no reduction and no experience.
                    if(!item.isAbilityUnlocked(player, stack, "suspension")) {
                        return 0.0;
                    }
                    // Experience is granted on every hit taken, before the reduction is worked
                    // out, including while under cyberpsychosis.
                    item.addRelicExp(player, stack, 3);
                    double max_reduction = item.getAbilityStat(player, stack, "suspension", "max_reduction");
                    // Under cyberpsychosis the hit's size is ignored and the full maximum applies.
                    if (player.hasEffect(MoreRelics.CYBERPSYCHOSIS.getDelegate())) {
                        return max_reduction;
                    }
                    double min_reduction = item.getAbilityStat(player, stack, "suspension", "min_reduction");
                    double amount = event.getAmount();
                    // Linear interpolation by the hit's share of max health, capped at 1. Example:
                    // max health 20, hit 5, min 5, max 15 gives 0.25 × 10 + 5 = 7.5%. A hit of 20
                    // or more gives the full 15%.
                    return Math.min((amount / player.getMaxHealth()), 1) * (max_reduction - min_reduction) + min_reduction;
                })
                .sum();

        // The summed reduction from several copies is capped at 60%, so damage is never reduced
        // below 40% of its original value.
        if (reduction > 60) {
            reduction = 60;
        } else if (reduction < 0) {
            reduction = 0;
        }
        // Example: 10 damage with a 7.5% reduction becomes 10 × 92.5 / 100 = 9.25.
        event.setAmount((float)(event.getAmount() * (100 - reduction) / 100));
    }
}
