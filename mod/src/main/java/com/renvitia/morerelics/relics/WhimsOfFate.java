/*
 * Implements a relic that rolls a d20 each time its wearer takes damage and scales that damage by
 * the result. Every equipped stack with the ability unlocked rolls its own die, and only the
 * highest roll is used, together with the highest reduction-per-point stat. A roll of 1 doubles
 * the damage, 20 cancels it, and any other roll reduces it by roll times that stat, as a
 * percentage. Each stack's LocationHolder keeps its last roll and its counts of 20s and 1s, which
 * the tooltip shows.
 */
package com.renvitia.morerelics.relics;

import com.renvitia.morerelics.MoreRelics;
import com.renvitia.morerelics.dataComponents.DataComponentHandler;
import com.renvitia.morerelics.dataComponents.LocationHolder;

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

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.Style;
import net.minecraft.network.chat.TextColor;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.living.LivingDamageEvent;

@EventBusSubscriber
public class WhimsOfFate extends MoreRelicBase {

    public WhimsOfFate(Properties properties) {
    }


    @Override
    public RelicTemplate constructDefaultRelicTemplate() {
        // just_one_more gives each roll point a reduction of 0.5 to 1 percent at first, growing
        // additively toward 1.8, and it can reach level 8.
        return RelicTemplate.builder()
                .abilities(AbilitiesTemplate.builder()
                        .ability(AbilityTemplate.builder("just_one_more")
                                .stat(AbilityStatTemplate.builder("damage_reduction_per")
                                        .initialValue(0.5, 1)
                                        .targetValue(RelicsScalingModels.ADDITIVE.get(), 1.8)
                                        .formatValue(value -> MathUtils.round(value, 2))
                                        .build())
                                .initialMaxLevel(8)
                                .requiredPoints(1)
                                .requiredLevel(0)
                                .build())
                        .build())

                .leveling(LevelingTemplate.builder()
                        .maxRank(0)
                        .initialCost(100)
                        .step(25)
                        .build())

                .loot(LootTemplate.builder()
                        .entry(LootEntries.DESERT)
                        .entry(LootEntries.BASTION)
                        .build()
                )
                .build();
    }



    /**
     * Runs on the server before damage is applied to a player, so setNewDamage changes the amount
     * actually taken.
     */
    @SubscribeEvent
    public static void onDamageTaken(LivingDamageEvent.Pre event) {
        if (!(event.getEntity() instanceof Player player)) return;
        if (player.level().isClientSide) return;

        // Both start at zero so that no unlocked stack leaves highestRoll at 0, which later means
        // "no roll" because a real roll is always between 1 and 20.
        int highestRoll = 0;
        double highestReductionPer = 0;

        // Roll a d20
        Random rand = new Random();

        List<ItemStack> equippedWhimsOfFate = EntityUtils.findEquippedCurios(player, MoreRelics.WHIMS_OF_FATE.get());

        for (ItemStack stack : equippedWhimsOfFate) {
            WhimsOfFate whimsOfFate = (WhimsOfFate) stack.getItem();

            // A locked stack neither rolls nor gains experience.
            if (!(whimsOfFate.isAbilityUnlocked(player, stack, "just_one_more"))) {
                continue;
            }

            whimsOfFate.addRelicExp(player, stack, 2);

            // nextInt(20) gives 0 to 19, and adding 1 makes a fair roll of 1 to 20.
            int diceRoll = rand.nextInt(20) + 1;

            if (diceRoll > highestRoll) {
                highestRoll = diceRoll;
            }

            // In the holder, x is the stack's last roll, y counts natural 20s and z counts natural
            // 1s.
            LocationHolder locationHolder = DataComponentHandler.getTripleStorage(stack);

            locationHolder.x = diceRoll;

            // Nat 20 stat collection
            if (diceRoll == 20) {
                locationHolder.y += 1;
            }

            // Nat 1 stat collection
            else if (diceRoll == 1) {
                locationHolder.z += 1;
            }

            // The best stat is tracked apart from the best roll, so one stack's roll can be paired
            // with another stack's stat.
            double reductionPer = whimsOfFate.getAbilityStat(player, stack, "just_one_more", "damage_reduction_per");

            if (reductionPer > highestReductionPer) {
                highestReductionPer = reductionPer;
            }
        }

        if (highestRoll == 0) {
            return;
        }

        // The roll of 1 and the roll of 20 do not use the stat at all: the first doubles the
        // damage and the second sets it to zero.
        if (highestRoll == 1) {

            Component rollMessage =  Component.translatable("action.morerelics.roll1")
                    .setStyle(Style.EMPTY.withColor(TextColor.fromRgb(0xFF0000))).withStyle(ChatFormatting.BOLD);

            player.displayClientMessage(rollMessage, true);

            player.level().playSound(null,player.getX(), player.getY(), player.getZ(),
                    SoundEvents.WITHER_HURT, SoundSource.MASTER, 0.3F, 0.6F);

            event.setNewDamage(event.getNewDamage() * 2);

        } else if (highestRoll == 20) {

            Component rollMessage =  Component.translatable("action.morerelics.roll20")
                    .setStyle(Style.EMPTY.withColor(TextColor.fromRgb(0xFF00FF00))).withStyle(ChatFormatting.BOLD);

            player.displayClientMessage(rollMessage, true);

            player.level().playSound(null,player.getX(), player.getY(), player.getZ(),
                    SoundEvents.PLAYER_LEVELUP, SoundSource.MASTER, 0.3F, 1.2F);

            event.setNewDamage(0);

        } else {

            // For example, a roll of 12 with 1.5 per point cuts damage by 18 percent, so 10 damage
            // becomes 8.2; at the highest stat, 1.8, a roll of 19 cuts it by 34.2 percent.
            event.setNewDamage((float) (event.getNewDamage() * (100 - highestRoll * highestReductionPer) / 100));

        }
    }

    /**
     * Adds up to three lines, each shown only when its value is nonzero, so an unrolled relic
     * shows none of them.
     */
    @Override
    public List<Component> getAttributesTooltip(List<Component> tooltip, Item.TooltipContext context, ItemStack stack) {

        LocationHolder locationHolder = DataComponentHandler.getTripleStorage(stack);

        // An x of 0 means the stack has never rolled, since every stored roll is between 1 and 20.
        if (locationHolder.x != 0) {

            tooltip.add(Component.translatable("tooltip.morerelics.last_roll",
                    (int) locationHolder.x).withStyle(ChatFormatting.GRAY).withStyle(ChatFormatting.ITALIC));

        }

        if (locationHolder.y != 0) {

            tooltip.add(Component.translatable("tooltip.morerelics.20count",
                            (int) locationHolder.y).withStyle(ChatFormatting.GREEN)
                    .withStyle(ChatFormatting.ITALIC));

        }

        if (locationHolder.z != 0) {

            tooltip.add(Component.translatable("tooltip.morerelics.1count",
                            (int) locationHolder.z).withStyle(ChatFormatting.RED)
                    .withStyle(ChatFormatting.ITALIC));

        }

        return tooltip;
    }
}
