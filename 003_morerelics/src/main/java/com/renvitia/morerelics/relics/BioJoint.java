/*
 * Defines a cyberware relic, worn as a curio, that cuts the damage its wearer takes. The relic
 * data sets up a leveled "suspension" ability and a "cyberpsychosis" ability. A static event
 * handler runs on the server for each incoming hit: it reads the suspension stats from every
 * equipped copy, adds up one percentage per copy, clamps the total and scales the hit down.
 * Unlocked copies also gain relic experience on each hit, and the suspension ability is the
 * leveling source configured here.
 */
package com.renvitia.morerelics.relics;

import com.renvitia.morerelics.MoreRelics;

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

import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.living.LivingIncomingDamageEvent;

@EventBusSubscriber
public class BioJoint extends CyberwareBase {

    public BioJoint(Properties properties) {
        super(properties);
    }

    @Override
    public RelicData constructDefaultRelicData() {

        // Suspension stats are percentages. min_reduction starts between 4 and 6 and gains 2 per
        // upgrade; max_reduction starts between 10 and 15 and gains 4, over up to 5 upgrades. Each
        // formatter rounds to two decimals, so 5.4567 becomes 546 / 100 = 5.46. Cyberpsychosis
        // needs relic level 5, and leveling caps at 8, starting at cost 100 with a step of 25.
        return RelicData.builder()
                .abilities(AbilitiesData.builder()
                        .ability(AbilityData.builder("suspension")
                                .stat(StatData.builder("min_reduction")
                                        .initialValue(4, 6)
                                        .upgradeModifier(UpgradeOperation.ADD, 2)
                                        .formatValue(value -> (Math.round(value * 100) / 100f))
                                        .build())
                                .stat(StatData.builder("max_reduction")
                                        .initialValue(10, 15)
                                        .upgradeModifier(UpgradeOperation.ADD, 4)
                                        .formatValue(value -> (Math.round(value * 100) / 100f))
                                        .build())
                                .maxLevel(5)
                                .requiredLevel(0)
                                .build())
                        .ability(AbilityData.builder("cyberpsychosis")
                                .stat(StatData.builder("chance")
                                        .initialValue(3, 5)
                                        .upgradeModifier(UpgradeOperation.ADD, 1)
                                        .formatValue(value -> (Math.round(value * 100) / 100f))
                                        .build())
                                .stat(StatData.builder("duration")
                                        .initialValue(4, 7)
                                        .upgradeModifier(UpgradeOperation.ADD, 2)
                                        .formatValue(value -> (Math.round(value * 100) / 100f))
                                        .build())
                                .maxLevel(3)
                                .requiredLevel(5)
                                .build())
                        .build())

                .leveling(LevelingData.builder()
                        .maxLevel(8)
                        .initialCost(100)
                        .step(25)
                        .sources(LevelingSourcesData.builder()
                                .source(LevelingSourceData.abilityBuilder("suspension").build())
                                .build())
                        .build())

                .loot(LootData.builder()
                        .entry(LootEntries.THE_NETHER, LootEntries.MINESHAFT)
                        .build())

                .build();
    }

    @SubscribeEvent
    public static void onDamageTaken(LivingIncomingDamageEvent event) {
        // Only players are handled, and only on the server, so the client side never changes the
        // damage or grants experience.
        if (event.getEntity() instanceof Player player && !(player.level().isClientSide)) {
            List<ItemStack> stacks = EntityUtils.findEquippedCurios(player, MoreRelics.BIOJOINT.get());

            // Each equipped copy adds its own percentage; a copy whose suspension is still locked
            // adds 0 and gains no experience.
            double reduction = stacks.stream().mapToDouble(stack -> {
                BioJoint item = (BioJoint) stack.getItem();

                if (!(item.isAbilityUnlocked(stack, "suspension"))) {
                    return 0;
                }

                // Experience (3 per hit) is granted before the stats are read, so every hit taken
                // with the ability unlocked levels the relic, even when the total later hits the
                // cap.
                item.spreadRelicExperience(player, stack, 3);
                double max_reduction = item.getStatValue(stack, "suspension", "max_reduction");

                // While the wearer has the cyberpsychosis effect, the size of the hit is ignored
                // and the full max_reduction applies.
                if (player.hasEffect(MoreRelics.CYBERPSYCHOSIS.getDelegate())) {
                    return max_reduction;
                }

                double min_reduction = item.getStatValue(stack, "suspension", "min_reduction");
                // Example: min 5, max 12, max health 20 and a 5 damage hit give a ratio of 5/20 =
                // 0.25, so 0.25 * 7 + 5 = 6.75 percent; a hit at or above max health caps the
                // ratio at 1 and gives the full 12.
                double amount = event.getAmount();

                // Reduction scales from min to max with the hit's share of max health
                return (Math.min(amount / player.getMaxHealth(), 1) * (max_reduction - min_reduction)) + min_reduction;
            }).sum();

            // The summed percentage is clamped to 0..60, so even several copies never remove more
            // than 60 percent of a hit.
            if (reduction > 60) {
                reduction = 60;
            }
            else if (reduction < 0) {
                reduction = 0;
            }

            // Keeps the remaining share of the damage: with 6.75 percent, a 10 damage hit becomes
            // 10 * 93.25 / 100 = 9.325.
            event.setAmount((float) (event.getAmount() * (100 - reduction)/100));
        }
    }
}
