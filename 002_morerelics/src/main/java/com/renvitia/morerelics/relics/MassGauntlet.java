/*
 * Defines a relic whose Heavy Hitter ability adds flat bonus damage to a player's hits. The bonus
 * scales with the attacker's own max health. A static damage handler sums the bonus over every
 * equipped copy, and each contributing hit also spreads relic experience.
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

import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.living.LivingIncomingDamageEvent;

@EventBusSubscriber
public class MassGauntlet extends MoreRelicBase {
    public MassGauntlet(Item.Properties properties) {

    }

    @Override
    public RelicData constructDefaultRelicData() {
        // Heavy Hitter is the only ability and the only leveling source. Its percentage stat
        // starts in 6 to 10 and each upgrade adds 1.6. The relic levels up to 5 and can appear in
        // any loot table the wildcard entry covers.
        return RelicData.builder()
                .abilities(AbilitiesData.builder()
                        .ability(AbilityData.builder("heavy_hitter")
                                .stat(StatData.builder("perch")
                                        .initialValue(6D, 10D)
                                        .upgradeModifier(UpgradeOperation.ADD, 1.6D)
                                        .formatValue(value -> (Math.round(value*100.0) / 100.0f))
                                        .build())
                                .maxLevel(5)
                                .requiredLevel(0)
                                .build())
                        .build())
                .leveling(LevelingData.builder()
                        .maxLevel(5)
                        .initialCost(80)
                        .step(20)
                        .sources(LevelingSourcesData.builder()
                                .source(LevelingSourceData.abilityBuilder("heavy_hitter")
                                        .initialValue(1)
                                        .build())
                                .build())
                        .build())
                .loot(LootData.builder()
                        .entry(LootEntries.WILDCARD)
                        .build())
                .build();
    }

    /**
     * Runs for damage dealt by a server-side player to any living entity. Copies without Heavy
     * Hitter unlocked add 0. Every unlocked copy grants its own bonus and experience on each hit.
     */
    @SubscribeEvent
    public static void onPlayerAttack(LivingIncomingDamageEvent event) {
        if (event.getSource().getEntity() instanceof Player player && !player.level().isClientSide()) {
            double extra_damage = EntityUtils.findEquippedCurios(player, MoreRelics.MASS_GAUNTLET.get()).stream().mapToDouble(s -> {
                MassGauntlet item = (MassGauntlet) s.getItem();
                if (!item.isAbilityUnlocked(s, "heavy_hitter")) {
                    return 0;
                }
                double perch = item.getStatValue(s, "heavy_hitter", "perch");
                // Experience is given per hit and per copy, before the bonus is computed, so even
                // a hit that deals little still counts.
                item.spreadRelicExperience(player, s, 2);
                double percentToDamage = perch*player.getMaxHealth();
                // perch times max health is rounded to a whole number before dividing by 100,
                // which yields perch percent of max health to two decimals. For example, 8 and 20
                // health give 160, which is 1.6 extra damage.
                return (Math.round(percentToDamage) / 100.0f);
            }).sum();
            event.setAmount(event.getAmount() + (float)extra_damage);
        }
    }
}
