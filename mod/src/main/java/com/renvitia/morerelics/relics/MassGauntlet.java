/*
 * A wearable relic that adds bonus damage to a player's hits, scaled by the player's max health.
 * Each stack keeps a cooldown in ticks in its alternate counter. curioTick counts that cooldown
 * down to zero, and the damage handler lets a stack contribute only at zero, then restarts the
 * cooldown from the config. Bonuses from all equipped stacks are summed and capped by a config
 * value.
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

import net.minecraft.world.damagesource.DamageTypes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.living.LivingIncomingDamageEvent;

import top.theillusivec4.curios.api.SlotContext;

@EventBusSubscriber
public class MassGauntlet extends MoreRelicBase {
    public MassGauntlet(Item.Properties properties) {
    }

    @Override
    public RelicTemplate constructDefaultRelicTemplate() {
        return RelicTemplate.builder()
            .abilities(AbilitiesTemplate.builder()
                .ability(AbilityTemplate.builder("heavy_hitter")
                    .stat(AbilityStatTemplate.builder("perch")
                        .initialValue(6d, 10d)
                        .targetValue(RelicsScalingModels.ADDITIVE.get(), 18d)
                        .formatValue(value -> MathUtils.round(value, 2))
                        .build())
                    .initialMaxLevel(5).requiredLevel(0)
                    .build())
                .build())
            .leveling(LevelingTemplate.builder()
                .maxRank(0)
                .initialCost(80)
                .step(20)
                .build())
            .loot(LootTemplate.builder()
                .entry(LootEntries.WILDCARD)
                .build())
            .build();
    }

    @Override
    public void curioTick(SlotContext slotContext, ItemStack stack) {
        IntegerCounter cooldownCounter = DataComponentHandler.getAltIntegerCounter(stack);
        int cooldown = cooldownCounter.current();
        // The cooldown stops at zero, and the stack is written only when the value changes.
        if (cooldown > 0){
            --cooldown;
            stack.set(DataComponentHandler.ALT_INT_COUNTER.get(), cooldownCounter.getUpdatedCounter(cooldown));
        }
    }

    @SubscribeEvent
    public static void onPlayerAttack(LivingIncomingDamageEvent event) {
        if (!(event.getSource().getEntity() instanceof Player player) || player.level().isClientSide){return;}
        // When the config limits the bonus to melee, only damage of the player attack type counts.
        if (Config.MASS_GAUNTLET_ONLY_MELEE.get()) {
            if (!(event.getSource().is(DamageTypes.PLAYER_ATTACK))) {
                return;
            }
        }

        float extra_damage = (float) EntityUtils.findEquippedCurios(player, MoreRelics.MASS_GAUNTLET.get()).stream()
                .mapToDouble(stack -> {
                    MassGauntlet item = ((MassGauntlet) stack.getItem());
                    IntegerCounter counter = DataComponentHandler.getAltIntegerCounter(stack);
                    // A stack that is still cooling down adds nothing and gains no experience.
                    if  (!(counter.current() == 0)){
                        return 0;
                    }
                    if (item.isAbilityUnlocked(player, stack, "heavy_hitter")){
                        double perch = item.getAbilityStat(player, stack, "heavy_hitter", "perch");
                        item.addRelicExp(player, stack, 2);
                        // The cooldown restart converts config seconds to ticks and truncates, so
                        // 1.5 seconds gives 30 ticks. A stack whose ability is locked keeps its
                        // cooldown at zero.
                        stack.set(DataComponentHandler.ALT_INT_COUNTER.get(), counter.getUpdatedCounter((int)(Config.MASS_GAUNTLET_COOLDOWN.get() * 20)));
                        // The bonus is rounded to hundredths of a point. Perch 10 and max health
                        // 20 give round(200) / 100 = 2.0; perch 6.5 and max health 23 give
                        // round(149.5) = 150, so 1.5.
                        return Math.round(perch * player.getMaxHealth()) / 100f;
                    }
                    return 0;
                })
                .sum();

        // The cap applies to the sum over all stacks, not to each stack.
        if (extra_damage > Config.MASS_GAUNTLET_DAMAGE_CAP.get()){
            extra_damage = Config.MASS_GAUNTLET_DAMAGE_CAP.get().floatValue();
        }

        // When no stack contributes, zero is added and the amount is unchanged.
        event.setAmount(event.getAmount() + extra_damage);
    }
}
