/*
 * Relic that boosts healing for whoever wears it. A server-side heal listener adds up the unlocked
 * "multip" stat of every equipped copy. It then scales the heal amount by one plus that sum and
 * grants each contributing copy experience.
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

import java.util.ArrayList;
import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.living.LivingHealEvent;

@EventBusSubscriber
public class AxolotlCream extends MoreRelicBase {
    public AxolotlCream(Item.Properties properties) {
        super();
    }

    /**
     * The "multip" stat is a fraction added to healing. It rolls between 0.4 and 0.8 and grows
     * additively toward 1.2 as the ability levels.
     */
    @Override
    public RelicTemplate constructDefaultRelicTemplate() {
        return RelicTemplate.builder()
                .abilities(AbilitiesTemplate.builder()
                        .ability(AbilityTemplate.builder("mend_moisturize")
                                .stat(AbilityStatTemplate.builder("multip")
                                        .initialValue(0.4, 0.8)
                                        .targetValue(RelicsScalingModels.ADDITIVE.get(), 1.2)
                                        .formatValue(value -> MathUtils.round(value, 2)).build())
                                .initialMaxLevel(3)
                                .build())
                        .build())
                .leveling(LevelingTemplate.builder()
                        .maxRank(0)
                        .initialCost(120.0)
                        .step(20.0)
                        .build())
                .loot(LootTemplate.builder()
                        .entry(LootEntries.AQUATIC)
                        .entry(LootEntries.TROPIC)
                        .build())
                .build();
    }

    @SubscribeEvent
    public static void onHeal(LivingHealEvent event) {
        final LivingEntity entity = event.getEntity();

        if(entity.level().isClientSide) {
            return;
        }

        // Summed across every equipped copy, so wearing several stacks their bonuses.
        final double multiplier = EntityUtils.findEquippedCurios(entity, MoreRelics.AXOLOTL_CREAM.get()).stream()
                .mapToDouble(stack -> {
                    final AxolotlCream item = ((AxolotlCream) stack.getItem());

                    if(!item.isAbilityUnlocked(entity, stack, "mend_moisturize")) {
                        // A locked ability contributes nothing and earns no experience.
                        return 0f;
                    }
                    double mult = item.getAbilityStat(entity, stack, "mend_moisturize", "multip");
                    if (mult > 0) {
                        // Gives 2 experience per heal event to each copy with a positive
                        // multiplier, however small the heal.
                        item.addRelicExp(entity, stack, 2);
                    }
                    return mult;
                })
                .sum();

        // Example: a 4-point heal with one copy at 0.6 becomes 4 × 1.6 = 6.4. Adding a second copy
        // at 0.5 gives 4 × 2.1 = 8.4.
        event.setAmount((float) (event.getAmount() * (1 + multiplier)));
    }

    @Override
    public List<Component> getAttributesTooltip(List<Component> tooltips, TooltipContext context, ItemStack stack) {
        List<Component> list = new ArrayList<>();

        list.add(Component.translatable("tooltip.morerelics.axolotl_cream.source")
                .withStyle(ChatFormatting.GRAY).withStyle(ChatFormatting.ITALIC));

        return list;
    }
}
