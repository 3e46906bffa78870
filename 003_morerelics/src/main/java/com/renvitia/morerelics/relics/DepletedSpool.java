/*
 * Defines a relic that, while worn, feeds on items held in its player's main hand and becomes the
 * WEAVERS_SPOOL item once fed enough. On each server tick the curio tick eats at most one string
 * or one regeneration potion. It counts them in the x and y of a triple-storage holder, then
 * checks whether both counts meet their targets of 300 and 1. The tooltip shows both counts
 * against those targets.
 */
package com.renvitia.morerelics.relics;

import com.renvitia.morerelics.MoreRelics;
import com.renvitia.morerelics.dataComponents.DataComponentHandler;
import com.renvitia.morerelics.dataComponents.LocationHolder;

import it.hurts.sskirillss.relics.items.relics.base.data.RelicData;
import it.hurts.sskirillss.relics.items.relics.base.data.leveling.AbilitiesData;
import it.hurts.sskirillss.relics.items.relics.base.data.leveling.AbilityData;
import it.hurts.sskirillss.relics.items.relics.base.data.leveling.LevelingData;
import it.hurts.sskirillss.relics.items.relics.base.data.loot.LootData;
import it.hurts.sskirillss.relics.items.relics.base.data.loot.misc.LootEntries;
import it.hurts.sskirillss.relics.utils.EntityUtils;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.core.component.DataComponents;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.Style;
import net.minecraft.network.chat.TextColor;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.alchemy.PotionContents;
import net.minecraft.world.item.alchemy.Potions;

import top.theillusivec4.curios.api.SlotContext;

public class DepletedSpool extends MoreRelicBase {
    public DepletedSpool(Properties properties) {

    }

    @Override
    public RelicData constructDefaultRelicData() {

        // The restoration ability has no stats and leveling stops at level 1; the relic's progress
        // is the eaten counts instead.
        return RelicData.builder()
                .abilities(AbilitiesData.builder()
                        .ability(AbilityData.builder("restoration").build())
                        .build())

                .leveling(LevelingData.builder()
                        .maxLevel(1)
                        .initialCost(100)
                        .step(20)
                        .build())

                .loot(LootData.builder()
                        .entry(LootEntries.CAVE, LootEntries.MINESHAFT, LootEntries.MOUNTAIN)
                        .build())

                .build();
    }

    @Override
    public void curioTick( SlotContext slotContext, ItemStack stack) {
        LivingEntity entity = slotContext.entity();

        // Only player wearers feed the spool; for other wearers the tick does nothing.
        if (entity instanceof Player player) {
            if (player.level().isClientSide) {
                return;
            }

            ItemStack mainHandItem = player.getMainHandItem();
            LocationHolder itemsEaten = DataComponentHandler.getTripleStorage(stack);
            // The stored counts are cast to int before they are compared with the targets.
            int stringsEaten = (int) itemsEaten.getX();
            int potionsEaten = (int) itemsEaten.getY();

            // String is checked first: while string is held and the count is already 300, nothing
            // is eaten and the potion branch is not tried.
            if (mainHandItem.is(Items.STRING)) {
                if (stringsEaten < stringRequired) {
                    // One item per tick, so 300 string takes at least 300 ticks, or 15 seconds, of
                    // holding string.
                    mainHandItem.consume(1, player);
                    player.level().playSound(null, player.getX(), player.getY(), player.getZ(), SoundEvents.ITEM_PICKUP, SoundSource.MASTER,.5f, 1f);

                    itemsEaten.setX(stringsEaten + 1);
                }
            }
            else if (isRegenerationPotion(mainHandItem) && potionsEaten < potionsRequired) {
                mainHandItem.consume(1, player);
                player.level().playSound(null, player.getX(), player.getY(), player.getZ(), SoundEvents.BREWING_STAND_BREW, SoundSource.MASTER,.5f, .9f);

                itemsEaten.setY(potionsEaten + 1);
            }

            // Runs on every tick even when nothing was eaten, so a spool whose counts are already
            // met transforms on the next tick.
            checkAndTransform(stack, player);
        }
    }

    private static final int stringRequired = 300;
    private static final int potionsRequired = 1;

    private void checkAndTransform(ItemStack stack, Player player) {
        LocationHolder itemsEaten = DataComponentHandler.getTripleStorage(stack);

        // Both targets must be met: 300 string with 0 potions keeps waiting until a potion is
        // eaten.
        if ((itemsEaten.getX() >= stringRequired) && (itemsEaten.getY() >= potionsRequired) ) {
            Component message = Component.translatable("tooltip.morerelics.depleted_spool_evolve")
                            .setStyle(Style.EMPTY.withColor(TextColor.fromRgb(0xffd700)));

            player.sendSystemMessage(message);
            EntityUtils.addItem(player, MoreRelics.WEAVERS_SPOOL.toStack());
            // Emptying the stack removes the spool after the new item has been given.
            stack.setCount(0);
        }
    }

    private boolean isRegenerationPotion(ItemStack potionStack) {
        // A stack without potion contents gives null, which counts as not a regeneration potion.
        PotionContents potionContents = potionStack.get(DataComponents.POTION_CONTENTS);

        return potionContents != null &&
                (potionContents.is(Potions.REGENERATION) ||
                        potionContents.is(Potions.STRONG_REGENERATION) ||
                        potionContents.is(Potions.LONG_REGENERATION));
    }

    @Override
    public List<Component> getAttributesTooltip(List<Component> tooltips, TooltipContext context, ItemStack stack) {
        List<Component> list = new ArrayList<>();
        LocationHolder holder = DataComponentHandler.getTripleStorage(stack);
        // Shows progress as eaten/required, for example 120/300 for string.
        list.add(Component.translatable("tooltip.morerelics.depleted_spool_string").append((int)holder.x + "/" + stringRequired).withStyle(ChatFormatting.LIGHT_PURPLE).withStyle(ChatFormatting.ITALIC));
        list.add(Component.translatable("tooltip.morerelics.depleted_spool_regen_potion").append((int)holder.y + "/" + potionsRequired).withStyle(ChatFormatting.LIGHT_PURPLE).withStyle(ChatFormatting.ITALIC));

        return list;
    }
}
