/*
 * Gives a worn crown relic two passive combat effects through static NeoForge event listeners.
 * When a player deals damage, onPlayerAttackPre raises it by the summed pig_king bonus of every
 * equipped crown if the target passes isPig. Later, onPlayerAttackPost grants pig_king experience
 * for hits on pig-like targets. It also heals the attacker by never_die potency, scaled by the
 * attacker's missing health and the damage dealt. never_die unlocks at relic level 3, and pig_king
 * hits are the only leveling source.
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

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.animal.Pig;
import net.minecraft.world.entity.monster.ZombifiedPiglin;
import net.minecraft.world.entity.monster.hoglin.HoglinBase;
import net.minecraft.world.entity.monster.piglin.AbstractPiglin;
import net.minecraft.world.entity.player.Player;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.living.LivingDamageEvent;
import net.neoforged.neoforge.event.entity.living.LivingIncomingDamageEvent;

@EventBusSubscriber
public class CrownOfTheLegend extends MoreRelicBase {
    public CrownOfTheLegend(Properties properties) {
    }

    /**
     * perch is a damage fraction of 0.2 to 0.4, plus 0.1 per upgrade. potency is a healing
     * fraction of 0.1 to 0.2, plus 0.02 per upgrade.
     */
    public RelicData constructDefaultRelicData() {
        //pig, hoglin, piglin, zombified piglin
        return RelicData.builder()
                .abilities(AbilitiesData.builder()
                        .ability(AbilityData.builder("pig_king")
                                .stat(StatData.builder("perch")
                                        .initialValue(0.2D, 0.4D)
                                        .upgradeModifier(UpgradeOperation.ADD, 0.1)
                                        .formatValue(value -> Math.round(value * 100.0D) / 100.0F)
                                        .build())
                                .maxLevel(3)
                                .requiredLevel(0)
                                .build())
                        .ability(AbilityData.builder("never_die")
                                .stat(StatData.builder("potency")
                                        .initialValue(0.1D, 0.2D)
                                        .upgradeModifier(UpgradeOperation.ADD, 0.02)
                                        .formatValue(value -> Math.round(value * 100.0D) / 100.0F)
                                        .build())
                                .maxLevel(5)
                                .requiredLevel(3)
                                .build())
                        .build())
                .leveling(LevelingData.builder()
                        .maxLevel(8)
                        .initialCost(100)
                        .step(40)
                        .sources(LevelingSourcesData.builder()
                                .source(LevelingSourceData.abilityBuilder("pig_king").build())
                                .build())
                        .build())
                .loot(LootData.builder()
                        .entry(LootEntries.BASTION, LootEntries.THE_NETHER)
                        .build())
                .build();
    }


    //Damage Increase
    @SubscribeEvent
    public static void onPlayerAttackPre(LivingIncomingDamageEvent event) {
        // Only damage whose source entity is a player, handled on the server, is changed; mob and
        // environmental damage pass through.
        if (!(event.getSource().getEntity() instanceof Player player) || player.level().isClientSide) return;

        // Each equipped crown adds its own perch, so two crowns at 0.3 each add 0.6.
        var addedDamage = (float) EntityUtils.findEquippedCurios(player, MoreRelics.CROWN_OF_THE_LEGEND.get()).stream().mapToDouble((stack) -> {
            var item = (CrownOfTheLegend) stack.getItem();
            if (!item.isAbilityUnlocked(stack, "pig_king")) return 0.0F;
            if (!isPig(event.getEntity())) return 0.0F;

            return item.getStatValue(stack, "pig_king", "perch");
        }).sum();
        // The bonus multiplies the incoming amount: 10 damage with perch 0.3 becomes 10 × 1.3 =
        // 13. With no crown or a non-pig target the sum is 0 and the amount stays the same.
        event.setAmount(event.getAmount()*(1+addedDamage));
    }

    //Healing
    @SubscribeEvent
    public static void onPlayerAttackPost(LivingDamageEvent.Pre event) {
        // The same guard as the damage bonus: only server-side damage dealt by a player heals that
        // player.
        if (!(event.getSource().getEntity() instanceof Player player) || player.level().isClientSide) return;

        var healthToHeal = (float) EntityUtils.findEquippedCurios(player, MoreRelics.CROWN_OF_THE_LEGEND.get()).stream().mapToDouble((stack) -> {

                var item = (CrownOfTheLegend) stack.getItem();

                // Experience is granted per crown for each damaging hit on a pig-like target,
                // before the never_die check and regardless of its result.
                if (item.isAbilityUnlocked(stack, "pig_king") && isPig(event.getEntity())){
                    item.spreadRelicExperience(player, stack, 5);
                }
                if (!item.isAbilityUnlocked(stack, "never_die")) return 0.0F;

                var healing = item.getStatValue(stack, "never_die", "potency");
                // This is the fraction of the attacker's own health that is missing. 10 of 20
                // health gives 0.5, and full health gives 0, so no healing.
                float missingHP = 1-(player.getHealth() / player.getMaxHealth());
                // Uses the damage after earlier changes. With 0.5 missing, 8 damage and potency
                // 0.15, one crown heals 0.5 × 8 × 0.15 = 0.6.
                return missingHP * event.getNewDamage() * healing;
        }).sum();
        // Heals once, with the sum over all equipped crowns.
        player.heal(healthToHeal);
    }

    private static boolean isPig(LivingEntity livingEntity) {
        // ZombifiedPiglin is listed on its own because it does not extend AbstractPiglin.
        // HoglinBase is the interface shared by hoglins and zoglins.
        return livingEntity instanceof AbstractPiglin || livingEntity instanceof ZombifiedPiglin || livingEntity instanceof HoglinBase || livingEntity instanceof Pig;
    }
}
