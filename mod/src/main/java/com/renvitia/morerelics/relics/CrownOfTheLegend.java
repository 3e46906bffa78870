/*
 * Adds two combat effects for players wearing this crown, each summed over the equipped copies.
 * Before damage lands, hits on pig-type targets are scaled up by the pig_king "perch" stat. As
 * damage is applied, each copy grants relic exp for pig-type hits and, with never_die unlocked,
 * heals the attacker in proportion to both the damage dealt and how much health they are missing.
 * Both handlers run server-side only and share isPig.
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

    public CrownOfTheLegend(Properties properties){
        super(properties);
    }

    /**
     * never_die needs relic level 3, while pig_king is open from level 0.
     */
    @Override
    public RelicTemplate constructDefaultRelicTemplate(){
        return RelicTemplate.builder()
                .abilities(AbilitiesTemplate.builder()
                        .ability(AbilityTemplate.builder("pig_king")
                                .stat(AbilityStatTemplate.builder("perch")
                                        .initialValue(0.2, 0.4)
                                        .targetValue(RelicsScalingModels.ADDITIVE.get(), 0.7)
                                        .formatValue(value -> MathUtils.round(value, 2))
                                        .build())
                                .initialMaxLevel(3)
                                .requiredLevel(0)
                                .build())

                        .ability(AbilityTemplate.builder("never_die")
                                .stat(AbilityStatTemplate.builder("potency")
                                        .initialValue(0.1, 0.2)
                                        .targetValue(RelicsScalingModels.ADDITIVE.get(), 0.3)
                                        .formatValue(value -> MathUtils.round(value, 2))
                                        .build())
                                .initialMaxLevel(5)
                                .requiredLevel(3)
                                .build())
                        .build())
                .leveling(LevelingTemplate.builder()
                        .maxRank(0)
                        .initialCost(100)
                        .step(40)
                        .build())
                .loot(LootTemplate.builder()
                        .entry(LootEntries.BASTION)
                        .entry(LootEntries.THE_NETHER).build())
                .build();
    }

    /**
     * Keyed on the attacker, not the victim. A crown without pig_king, or a hit on a non-pig
     * target, adds 0, so the multiplier stays 1 unless both conditions hold; one crown at perch
     * 0.4 turns 10 damage into 10 * 1.4 = 14.
     */
    @SubscribeEvent
    public static void onPlayerAttackPre(LivingIncomingDamageEvent event) {
        if(!(event.getSource().getEntity() instanceof Player player) || player.level().isClientSide) return;
        var attackPerch = (float) EntityUtils.findEquippedCurios(player, MoreRelics.CROWN_OF_THE_LEGEND.get()).stream().mapToDouble(itemStack -> {
            CrownOfTheLegend crown = (CrownOfTheLegend) itemStack.getItem();
            if (!crown.isAbilityUnlocked(player, itemStack, "pig_king")) {
                return 0;
            } else if (!isPig(event.getEntity())) { return 0; }
            return crown.getAbilityStat(player, itemStack, "pig_king", "perch"); // How much % to increase by
        }).sum();
        event.setAmount(event.getAmount() * (1 + attackPerch)); // Sum up all the duplicate crowns with modifiers

    }

    /**
     * Heal per crown is the attacker's missing-health fraction times the damage about to be dealt
     * times potency, measured before the heal. At 10 of 20 health (0.5 missing), dealing 8 damage
     * with potency 0.2 heals 0.5 * 8 * 0.2 = 0.8; at full health the heal is 0.
     */
    @SubscribeEvent
    public static void onPlayerAttackPost(LivingDamageEvent.Pre event) {
        if(!(event.getSource().getEntity() instanceof Player player) || player.level().isClientSide) return;

        var healthToHeal = EntityUtils.findEquippedCurios(player, MoreRelics.CROWN_OF_THE_LEGEND.get()).stream().mapToDouble(itemStack -> {
            CrownOfTheLegend crown = (CrownOfTheLegend) itemStack.getItem();
            // Grant crown exp for pig mobs
            if (crown.isAbilityUnlocked(player, itemStack, "pig_king") && isPig(event.getEntity())) {
                // Exp is granted per crown on each pig-type hit, whether or not never_die is
                // unlocked.
                crown.addRelicExp(player, itemStack, 5);
            }

            if (!crown.isAbilityUnlocked(player, itemStack, "never_die")) {
                return 0;
            } else {

                double potency = crown.getAbilityStat(player, itemStack, "never_die", "potency");
                float missingHealth = 1 - (player.getHealth() / player.getMaxHealth());
                return missingHealth * event.getNewDamage() * potency;
            }
        }).sum(); // Sum up all the duplicate crowns

        // One heal call with the amount summed from all crowns.
        player.heal((float) healthToHeal);
    }


    /**
     * Counts piglin-family, hoglin-family, zombified piglin and plain pig entities as pig-type
     * targets for both handlers.
     */
    private static boolean isPig(LivingEntity entity){
        return entity instanceof AbstractPiglin ||
                entity instanceof ZombifiedPiglin ||
                entity instanceof HoglinBase ||
                entity instanceof Pig;
    }
}
