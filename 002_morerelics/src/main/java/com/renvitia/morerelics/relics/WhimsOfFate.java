/*
 * Implements a relic that rolls a d20 whenever its wearer, a player, is about to take damage on
 * the server. Each equipped copy with just_one_more unlocked rolls and gains experience. The
 * handler keeps the highest roll and the largest damage_reduction_per across copies. A highest
 * roll of 1 doubles the damage, 20 cancels it, and any other roll reduces it by roll × per
 * percent. Each stack records its last roll and its counts of 20s and 1s in a LocationHolder, and
 * the attribute tooltip shows them.
 */
package com.renvitia.morerelics.relics;

import com.renvitia.morerelics.MoreRelics;
import com.renvitia.morerelics.dataComponents.DataComponentHandler;
import com.renvitia.morerelics.dataComponents.LocationHolder;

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

import java.util.ArrayList;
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
    public RelicData constructDefaultRelicData() {
        // The damage_reduction_per stat is a percentage per roll point. Each upgrade adds 0.1. The
        // relic can appear in desert and bastion loot.
        return RelicData.builder()
                .abilities(AbilitiesData.builder()
                        .ability(AbilityData.builder("just_one_more")
                                .stat(StatData.builder("damage_reduction_per")
                                        .initialValue(0.5, 1.0)
                                        .upgradeModifier(UpgradeOperation.ADD,0.1F)
                                        .formatValue(value -> (float) (Math.round(value * 100)) / 100)
                                        .build())
                                .maxLevel(8)
                                .requiredPoints(1)
                                .requiredLevel(0)
                                .build())
                        .build())
                .leveling(LevelingData.builder()
                        .maxLevel(8)
                        .initialCost(100)
                        .step(25)
                        .sources(LevelingSourcesData.builder()
                                .source(LevelingSourceData.abilityBuilder("just_one_more").build())
                                .build())
                        .build())
                .loot(LootData.builder()
                        .entry(LootEntries.DESERT,LootEntries.BASTION)
                        .build())
                .build();
    }

    @SubscribeEvent
    public static void onDamageTaken(LivingDamageEvent.Pre event)
    {
        if (event.getEntity() instanceof Player player)
        {
            if (player.level().isClientSide)
            {
                return;
            }
            // A highestRoll of 0 means no equipped copy had the ability unlocked.
            int highestRoll = 0;
            double highestReductionPer = 0;
            Random rand = new Random();

            for (ItemStack stack : EntityUtils.findEquippedCurios(player, MoreRelics.WHIMS_OF_FATE.get()))
            {
                WhimsOfFate item = (WhimsOfFate) stack.getItem();
                if (!item.isAbilityUnlocked(stack,"just_one_more"))
                {
                    continue;
                }
                // Experience is granted for every roll, whatever the result.
                item.spreadRelicExperience(player,stack,2);
                // nextInt(20) returns 0–19, so adding 1 gives 1–20.
                int diceRoll = rand.nextInt(20) + 1; //Dice Roll goes from 1-20
                if (diceRoll > highestRoll)
                {
                    highestRoll = diceRoll;
                }
                LocationHolder holder = DataComponentHandler.getTripleStorage(stack);
                // x stores this stack's own last roll, even when another copy rolled higher. y
                // counts natural 20s and z counts natural 1s.
                holder.x = diceRoll;

                if (diceRoll == 20)
                {
                    holder.y += 1;
                }
                else if (diceRoll == 1)
                {
                    holder.z += 1;
                }

                double reductionPer = item.getStatValue(stack,"just_one_more","damage_reduction_per");

                // The reduction rate is the largest rate among the copies, chosen separately from
                // whichever copy rolled highest.
                if (reductionPer > highestReductionPer)
                {
                    highestReductionPer = reductionPer;
                }
            }
            // With no unlocked copy, the damage is left unchanged.
            if (highestRoll == 0) {
                return;
            }
            // A critical failure happens only when every copy rolls 1, and any single 20 cancels
            // the hit. So wearing more copies makes failures rarer and successes more likely.
            if (highestRoll == 1)
            {
                Component message = Component.literal("Critical Failure. You rolled a 1!").setStyle(Style.EMPTY.withColor(TextColor.fromRgb(0xFF0000)));
                player.sendSystemMessage(message);
                player.level().playSound(null,player.getX(), player.getY(), player.getZ(), SoundEvents.WITHER_HURT, SoundSource.MASTER, 0.3F, 0.6F);
                event.setNewDamage(event.getNewDamage() * 2);

            }
            else if (highestRoll == 20)
            {
                Component message = Component.literal("Critical Success. You rolled a 20!").setStyle(Style.EMPTY.withColor(TextColor.fromRgb(0xFF00FF00)));
                player.sendSystemMessage(message);
                player.level().playSound(null,player.getX(), player.getY(), player.getZ(), SoundEvents.PLAYER_LEVELUP, SoundSource.MASTER, 0.3F, 1.2F);
                event.setNewDamage(0);
            }
            else
            {
                // For example, a roll of 12 with 0.8 per point gives a 9.6% reduction, so 10
                // damage becomes 9.04. A roll is at most 19 here, because a 20 is handled above.
                event.setNewDamage((float) (event.getNewDamage() * (100 - (highestRoll*highestReductionPer)) / 100));
            }
        }
    }


    /**
     * Builds a new list from the stack's stored roll data only; the passed tooltips list is not
     * added to. The stored values are cast to int for display, and zero entries are hidden.
     */
    @Override
    public List<Component> getAttributesTooltip(List<Component> tooltips, Item.TooltipContext context, ItemStack stack) {
        List<Component> list = new ArrayList<>();

        LocationHolder holder = DataComponentHandler.getTripleStorage(stack);

        // Rolls are 1–20, so x is non-zero once any roll has been stored.
        if (holder.x != 0)
        {
            list.add(Component.literal("Last Roll: " + (int) holder.x).withStyle(ChatFormatting.GRAY).withStyle(ChatFormatting.ITALIC));
        }
        if (holder.y != 0)
        {
            list.add(Component.literal("20's Rolled: " + (int) holder.y).withStyle(ChatFormatting.GREEN).withStyle(ChatFormatting.ITALIC));
        }
        if (holder.z != 0)
        {
            list.add(Component.literal("1's Rolled: " + (int) holder.z).withStyle(ChatFormatting.RED).withStyle(ChatFormatting.ITALIC));
        }

        return list;
    }


}
