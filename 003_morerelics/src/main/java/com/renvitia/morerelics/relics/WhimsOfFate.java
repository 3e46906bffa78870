/*
 * On each hit a player takes, rolls a d20 for every equipped copy whose ability is unlocked, then
 * changes the damage using the highest roll. A roll of 1 doubles the damage and a roll of 20
 * cancels it. Any other roll lowers the damage by roll times the largest per-point reduction, as a
 * percent. Each copy's last roll and its counts of 20s and 1s are kept in a per-stack holder,
 * which the tooltip reads.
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

/**
 * Registers the static onDamageTaken handler on the event bus.
 */
@EventBusSubscriber
public class WhimsOfFate extends MoreRelicBase {
    public WhimsOfFate(Item.Properties properties) {
    }

    /**
     * A single ability with 8 levels, which is also the leveling source, and loot entries for
     * desert and bastion tables.
     */
    public RelicData constructDefaultRelicData() {
        RelicData data = RelicData.builder()
                .abilities(AbilitiesData.builder()
                        .ability(AbilityData.builder("just_one_more")
                                .stat(StatData.builder("damage_reduction_per")
                                        .initialValue(0.5, 1)
                                        .upgradeModifier(UpgradeOperation.ADD, 0.1f)
                                        .formatValue(value -> Math.round(value * 100f) / 100f).build())
                                .maxLevel(8)
                                .requiredLevel(0)
                                .requiredPoints(1)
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
                        .entry(LootEntries.DESERT, LootEntries.BASTION)
                        .build())
                .build();

        return data;
    }

    @SubscribeEvent
    public static void onDamageTaken(LivingDamageEvent.Pre event) {
        // Acts only on the server, and only when the entity taking damage is a player.
        if(!(event.getEntity() instanceof Player player) || player.level().isClientSide) return;


        // maxRoll stays 0 when no copy has the ability unlocked, and the damage is then left
        // unchanged.
        int maxRoll = 0;
        double damageReductionPer = 0;
        Random random = new Random();

        for(ItemStack stack : EntityUtils.findEquippedCurios(player, MoreRelics.WHIMS_OF_FATE.get())) {
            WhimsOfFate item = (WhimsOfFate)stack.getItem();
            if(!item.isAbilityUnlocked(stack, "just_one_more")) continue;
            // Each unlocked copy gains 2 relic experience for every hit taken, whatever the roll.
            item.spreadRelicExperience(player, stack, 2);

            // A uniform roll from 1 to 20.
            int diceRoll = random.nextInt(20) + 1;
            if(diceRoll>maxRoll) maxRoll = diceRoll;

            // The holder fields hold this copy's last roll (x), its count of 20s (y) and its count
            // of 1s (z).
            LocationHolder holder = DataComponentHandler.getTripleStorage(stack);
            holder.x = diceRoll;

            if(diceRoll == 20) {
                holder.y+=1;
            }
            else if(diceRoll == 1) {
                holder.z+=1;
            }

            double perReduction = item.getStatValue(stack,"just_one_more","damage_reduction_per");
            // The highest roll and the largest reduction are taken separately, so with several
            // copies they can come from different copies.
            if(perReduction > damageReductionPer) damageReductionPer = perReduction;
        }
        if(maxRoll == 0) return;

        // A 1 only wins when every copy rolled 1, because maxRoll takes the highest roll.
        if(maxRoll == 1) {
            Component message = Component.translatable("action.morerelics.roll1").setStyle(Style.EMPTY.withColor(TextColor.fromRgb(0xFF0000))).withStyle(ChatFormatting.BOLD);
            player.displayClientMessage(message, true);
            player.level().playSound(null, player.getX(), player.getY(), player.getZ(), SoundEvents.WITHER_HURT, SoundSource.MASTER, 0.3f,0.6f);

            event.setNewDamage(event.getNewDamage() * 2.0f);
        }
        else if(maxRoll == 20) {
            Component message = Component.translatable("action.morerelics.roll20").setStyle(Style.EMPTY.withColor(TextColor.fromRgb(0xFF00FF00))).withStyle(ChatFormatting.BOLD);
            player.displayClientMessage(message, true);
            player.level().playSound(null, player.getX(), player.getY(), player.getZ(), SoundEvents.PLAYER_LEVELUP, SoundSource.MASTER, 0.3f,1.2f);

            event.setNewDamage(0.0f);
        }
        else {
            // For example, maxRoll 12 with a reduction of 0.5 gives 100 - 6 = 94, so 10 damage
            // becomes 9.4. The largest value that reaches this branch is maxRoll 19.
            event.setNewDamage((float)(event.getNewDamage() * (100.0 - maxRoll * damageReductionPer) / 100));
        }
    }

    /**
     * Each line appears only once its field is nonzero, so a stack that has never rolled shows
     * none. The counts are cast to int for display.
     */
    public List<Component> getAttributesTooltip(List<Component> list, Item.TooltipContext context, ItemStack stack) {
        ArrayList<Component> tooltip = new ArrayList<>();

        LocationHolder holder = DataComponentHandler.getTripleStorage(stack);
        if(holder.x!=0) {
            tooltip.add(Component.translatable("tooltip.morerelics.last_roll", (int)holder.x).withStyle(ChatFormatting.GRAY).withStyle(ChatFormatting.ITALIC));
        }
        if(holder.y!=0) {
            tooltip.add(Component.translatable("tooltip.morerelics.20count", (int)holder.y).withStyle(ChatFormatting.GREEN).withStyle(ChatFormatting.ITALIC));
        }
        if(holder.z!=0) {
            tooltip.add(Component.translatable("tooltip.morerelics.1count", (int)holder.z).withStyle(ChatFormatting.RED).withStyle(ChatFormatting.ITALIC));
        }


        return tooltip;
    }
}
