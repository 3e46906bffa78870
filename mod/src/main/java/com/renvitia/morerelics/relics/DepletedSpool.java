/*
 * Relic that, while equipped by a player, pulls string and regeneration potions out of the main
 * hand on the server, counting them in the stack's triple storage (x for string, y for potions).
 * Each curio tick consumes at most one item, and then checkAndTransform tests both targets. Once
 * 300 string and 1 potion are counted, the holder gets a Weaver's Spool and this stack is emptied.
 * The tooltip shows both counts against their targets.
 */
package com.renvitia.morerelics.relics;

import com.renvitia.morerelics.MoreRelics;
import com.renvitia.morerelics.dataComponents.DataComponentHandler;
import com.renvitia.morerelics.dataComponents.LocationHolder;

import it.hurts.sskirillss.relics.api.relics.RelicTemplate;
import it.hurts.sskirillss.relics.api.relics.abilities.AbilitiesTemplate;
import it.hurts.sskirillss.relics.api.relics.abilities.AbilityTemplate;
import it.hurts.sskirillss.relics.items.relics.base.data.leveling.LevelingTemplate;
import it.hurts.sskirillss.relics.items.relics.base.data.loot.LootTemplate;
import it.hurts.sskirillss.relics.items.relics.base.data.loot.misc.LootEntries;
import it.hurts.sskirillss.relics.utils.EntityUtils;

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

    /**
     * Goals of 300 string and 1 potion; the counts stop rising at these values because consumption
     * checks them first.
     */
    final private static int stringRequired = 300;
    private static final int potionsRequired = 1;


    public DepletedSpool(Properties properties){
        super(properties);
    }


    @Override
    public RelicTemplate constructDefaultRelicTemplate(){
        return RelicTemplate.builder()
                .abilities(AbilitiesTemplate.builder()
                        .ability(AbilityTemplate.builder("restoration").build())
                        .build())
                .leveling(LevelingTemplate.builder()
                        .maxRank(0)
                        .initialCost(100)
                        .step(20)
                        .build())
                .loot(LootTemplate.builder()
                        .entry(LootEntries.CAVE)
                        .entry(LootEntries.MINESHAFT)
                        .entry(LootEntries.MOUNTAIN)
                        .build())
                .build();
    }


    /**
     * Handles one item per call. String takes precedence through the else, so a potion is read
     * only when the hand holds no string, and a full string count leaves a held string in place.
     * Items past each target stay in the hand.
     */
    @Override
    public void curioTick(SlotContext slotContext, ItemStack stack) {
        LivingEntity livingEntity = slotContext.entity();
        if(!(livingEntity instanceof Player player)) return;
        if(player.level().isClientSide) return;

        ItemStack mainHandItem = player.getMainHandItem();

        // The storage coordinates are cast to int and used as counters, x for string and y for
        // potions.
        LocationHolder totalItemsEaten = DataComponentHandler.getTripleStorage(stack);
        int stringsEaten = (int) totalItemsEaten.getX();
        int potionsEaten = (int) totalItemsEaten.getY();

        if (mainHandItem.is(Items.STRING)) {
            if(stringsEaten < stringRequired) {
                mainHandItem.consume(1, player);
                player.level().playSound(null, player.getX(), player.getY(), player.getZ(), SoundEvents.ITEM_PICKUP, SoundSource.MASTER, 0.5f, 1f);
                totalItemsEaten.setX(stringsEaten + 1);
            }
        }else if (isRegenerationPotion(mainHandItem) && potionsEaten < potionsRequired) {
            mainHandItem.consume(1, player);
            player.level().playSound(null, player.getX(), player.getY(), player.getZ(), SoundEvents.BREWING_STAND_BREW, SoundSource.MASTER, 0.5f, 0.9f);
            totalItemsEaten.setY(potionsEaten + 1);
        }
        // Runs on every tick, not only after consuming, so a stack whose counts already meet both
        // targets transforms on its next tick.
        checkAndTransform(stack, player);

    }

    /**
     * Re-reads the storage after the update above; setting the count to 0 consumes the spool in
     * exchange for the new item.
     */
    private void checkAndTransform(ItemStack stack, Player player){
        LocationHolder totalItemsEaten = DataComponentHandler.getTripleStorage(stack);

        if (totalItemsEaten.getX() >= stringRequired && totalItemsEaten.getY() >= potionsRequired) {
            Component completedMessage = Component.translatable("tooltip.morerelics.depleted_spool_evolve").setStyle(Style.EMPTY.withColor(TextColor.fromRgb(0xffd700)));

            player.sendSystemMessage(completedMessage);
            EntityUtils.addItem(player, MoreRelics.WEAVERS_SPOOL.toStack());
            stack.setCount(0);
        }
    }

    /**
     * Accepts any item whose potion contents are plain, strong or long regeneration; items with no
     * potion contents return false.
     */
    private boolean isRegenerationPotion(ItemStack potion) {
        PotionContents potionContents = potion.get(DataComponents.POTION_CONTENTS);

        if (potionContents == null) {
            return false;
        }

        return potionContents.is(Potions.REGENERATION) || potionContents.is(Potions.STRONG_REGENERATION) || potionContents.is(Potions.LONG_REGENERATION);
    }

    @Override
    public List<Component> getAttributesTooltip(List<Component> tooltip, TooltipContext ctx, ItemStack stack){
        LocationHolder totalItemsEaten = DataComponentHandler.getTripleStorage(stack);
        // Shown as eaten over target, for example "120/300" and "0/1".
        String strings = ((int) totalItemsEaten.x) + "/" + stringRequired;
        String potions = ((int) totalItemsEaten.y) + "/" + potionsRequired;

        Component translatableString = Component.translatable("tooltip.morerelics.depleted_spool_string").append(strings)
                .withStyle(ChatFormatting.LIGHT_PURPLE).withStyle(ChatFormatting.ITALIC);
        Component translatablePotion = Component.translatable("tooltip.morerelics.depleted_spool_regen_potion").append(potions)
                .withStyle(ChatFormatting.LIGHT_PURPLE).withStyle(ChatFormatting.ITALIC);

        tooltip.add(translatableString);
        tooltip.add(translatablePotion);

        return tooltip;
    }

}
