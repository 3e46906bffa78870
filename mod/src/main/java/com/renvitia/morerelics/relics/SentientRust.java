/*
 * A relic worn by the attacker that puts a stacking Corrosion effect on anything it damages. When
 * a wearer deals damage that the target's i-frames would not ignore, the seconds stat from every
 * worn copy with corrosive unlocked is summed into the effect's duration. The first hit applies
 * amplifier 0, and each later hit while the effect lasts adds one, up to 9. Each copy with a
 * positive duration earns 1 experience per qualifying hit.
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

import net.minecraft.tags.DamageTypeTags;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.Item;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.living.LivingIncomingDamageEvent;

@EventBusSubscriber
public class SentientRust extends MoreRelicBase {

    public SentientRust(Item.Properties properties) {
    }

    @Override
    public RelicTemplate constructDefaultRelicTemplate() {
        // The seconds stat becomes the Corrosion duration after multiplying by 20 to get ticks.
        return RelicTemplate.builder()
                .abilities(AbilitiesTemplate.builder()
                        .ability(AbilityTemplate.builder("corrosive")
                                .stat(AbilityStatTemplate.builder("seconds")
                                        .initialValue(20, 30)
                                        .targetValue(RelicsScalingModels.ADDITIVE.get(), 55)
                                        .formatValue(value -> MathUtils.round(value, 2))
                                        .build())
                                .initialMaxLevel(5)
                                .requiredLevel(0)
                                .build())



                        .build())

                .leveling(LevelingTemplate.builder()
                        .maxRank(0)
                        .initialCost(150)
                        .step(30)
                        .build())

                .loot(LootTemplate.builder()
                        .entry(LootEntries.MINESHAFT)
                        .entry(LootEntries.MOUNTAIN)
                        .entry(LootEntries.SWAMP)
                        .build())
                .build();
    }



    @SubscribeEvent
    public static void onPlayerAttack(LivingIncomingDamageEvent event) {

        // The attacker is the one wearing the relic

        if (!(event.getSource().getEntity() instanceof LivingEntity livingEntity) || livingEntity.level().isClientSide()) return;

        // Hits that the game would ignore during the target's i-frames are skipped, so rapid
        // repeated swings cannot add extra layers.
        if (event.getEntity().invulnerableTime > 10
                && !event.getSource().is(DamageTypeTags.BYPASSES_COOLDOWN)
                && event.getAmount() <= event.getEntity().lastHurt) {
            return;
        }

        // All worn copies add together, so copies at 20 and 30 seconds give 50 seconds, which is
        // 1000 ticks.
        double seconds = EntityUtils.findEquippedCurios(livingEntity, MoreRelics.SENTIENT_RUST.get()).stream()
                .mapToDouble(stack -> {

                    SentientRust item = (SentientRust) stack.getItem();

                    // A copy whose corrosive ability is locked adds nothing and earns no
                    // experience.
                    if (!item.isAbilityUnlocked(livingEntity, stack, "corrosive")) return 0;

                    double time = item.getAbilityStat(livingEntity, stack, "corrosive", "seconds");

                    if (time > 0) {
                        item.addRelicExp(livingEntity, stack, 1);
                    }

                    return time;
                })
                .sum();

        if (seconds > 0) {
            LivingEntity victim = event.getEntity();
            MobEffectInstance current = event.getEntity().getEffect(MoreRelics.CORROSION.getDelegate());
            // A target without Corrosion starts at amplifier 0 with the summed duration.
            if (current == null) {
                victim.addEffect(new MobEffectInstance(MoreRelics.CORROSION.getDelegate(), (int) Math.round(seconds * 20), 0));
            } else {
                // Raise the current amplifier by one while it is below 9
                int currentAmplifier = current.getAmplifier();
                // Each later hit reapplies the effect with the fresh duration and one more
                // amplifier, so 3 becomes 4. An amplifier of 9, the tenth layer, is reapplied as
                // 9.
                if (currentAmplifier < 9) { // Max amplifier for 10 total layers is 9
                    victim.addEffect(new MobEffectInstance(MoreRelics.CORROSION.getDelegate(), (int) Math.round(seconds * 20), currentAmplifier + 1));
                } else {
                    // Remain at max level if already at 10 layers
                    victim.addEffect(new MobEffectInstance(MoreRelics.CORROSION.getDelegate(), (int) Math.round(seconds * 20), 9));
                }
            }
        }
    }
}
