/*
 * Base class for this mod's wearable relics. It supplies default item properties, a glow on
 * dropped items, and a config-driven limit that can stop two relics of the same class being worn
 * together. The limit is enforced in canEquip and noted in the slot tooltip. It also has
 * null-tolerant helpers for reading and changing ability data, stats, cooldowns and experience
 * from the relic data of a stack and wearer. Its server tick counts down every ability cooldown by
 * one.
 */
package com.renvitia.morerelics.relics;

import com.renvitia.morerelics.Config;
import com.renvitia.morerelics.MoreRelicsUtil;

import it.hurts.sskirillss.relics.api.relics.data.AbilityData;
import it.hurts.sskirillss.relics.api.relics.data.AbilityStatData;
import it.hurts.sskirillss.relics.api.relics.data.RelicData;
import it.hurts.sskirillss.relics.items.relics.base.WearableRelicItem;

import java.awt.Color;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Rarity;

import top.theillusivec4.curios.api.SlotContext;

public abstract class MoreRelicBase extends WearableRelicItem {


    public MoreRelicBase(Properties properties) {
        super(properties);
    }

    /**
     * Relics built with the no-argument constructor are rare and do not stack.
     */
    public MoreRelicBase() {this(new Properties().rarity(Rarity.RARE).stacksTo(1));}

    @Override
    public boolean onEntityItemUpdate(ItemStack stack, ItemEntity entity) {
        // Marks the dropped item entity as glowing each time it updates, before the usual update
        // runs.
        entity.setGlowingTag(true);
        return super.onEntityItemUpdate(stack, entity);
    }

    /**
     * Gets more relics specific config route. Overwrite in subclasses to get your actual config route
     * @return morerelics route
     */
    public String getConfigRoute() {
        return "morerelics";
    }

    /**
     * checks if more than one relic of this type could be worn
     */
    public boolean canEquipMultipleCopies() {
        try {
            // The limit is on when this item's registry id appears in the CANT_WEAR_COPIES config
            // list.
            final String itemId = BuiltInRegistries.ITEM.getKey(this).toString();
            return !Config.CANT_WEAR_COPIES.get().contains(itemId);
        } catch (Exception ignored) {
            // on error (very unlikely) just say yes
            return true;
        }
    }

    @Override
    public List<Component> getSlotsTooltip(List<Component> tooltips, TooltipContext ctx, ItemStack stack) {
        // When copies are restricted, the disclaimer is appended to a copy of the given tooltips,
        // and the parent's slot tooltip is not used.
        if (!canEquipMultipleCopies()) {
            final List<Component> newlist =  new ArrayList<>(tooltips.stream().toList());
            newlist.add(Component.translatable("tooltip.morerelics.only_one_disclaimer").withColor(Color.ORANGE.getRGB()));
            return newlist;
        }
        return super.getSlotsTooltip(tooltips, ctx, stack);
    }

    @Override
    public boolean canEquip(SlotContext slotContext, ItemStack stack) {
        // The parent's check decides alone unless this item is in the restricted list.
        if (canEquipMultipleCopies()) return super.canEquip(slotContext, stack);
        // any two relics of the same class count as copies
        final LivingEntity entity = slotContext.entity();
        boolean alreadyEquipped = MoreRelicsUtil.actuallyGetEquippedRelicsWithSlots(entity).stream()
                // dont scan the new one
                .anyMatch(entry -> entry.stack().getItem().getClass() == getClass()
                        && (slotContext.index() != entry.slotIndex() || !Objects.equals(slotContext.identifier(), entry.slotId())));
        final boolean superCanEquip = super.canEquip(slotContext, stack);
        // A copy elsewhere only blocks equipping that the parent would have allowed; otherwise the
        // parent's answer stands.
        if (alreadyEquipped && superCanEquip) {
            return false;
        }
        return superCanEquip;
    }


    // Ability Helper Functions
    public boolean isAbilityUnlocked(LivingEntity player, ItemStack stack, String ability) {
        RelicData relicData = getRelicData(player, stack);
        if (relicData == null || relicData.getAbilitiesData() == null) return false;

        AbilityData abilityData = relicData.getAbilitiesData().getAbilityData(ability);

        return abilityData != null && abilityData.isUnlocked();
    }

    public boolean isAbilityOnCooldown(LivingEntity livingEntity, ItemStack stack, String ability) {
        RelicData relicData = getRelicData(livingEntity, stack);
        if (relicData == null || relicData.getAbilitiesData() == null) return false;

        AbilityData abilityData = relicData.getAbilitiesData().getAbilityData(ability);
        if (abilityData == null) return false;

        return abilityData.isActivationOnCooldown();
    }

    public void setAbilityCooldown(LivingEntity livingEntity, ItemStack stack, String ability, int cooldown) {
        RelicData relicData = getRelicData(livingEntity, stack);
        if (relicData == null || relicData.getAbilitiesData() == null) return;

        AbilityData abilityData = relicData.getAbilitiesData().getAbilityData(ability);
        if (abilityData == null) return;

        abilityData.setActivationCooldown(cooldown);
    }

    public int getAbilityCooldown(LivingEntity livingEntity, ItemStack stack, String ability) {
        RelicData relicData = getRelicData(livingEntity, stack);
        if (relicData == null || relicData.getAbilitiesData() == null) return 0;

        AbilityData abilityData = relicData.getAbilitiesData().getAbilityData(ability);
        if (abilityData == null) return 0;

        return abilityData.getActivationCooldown();
    }

    /**
     * A missing ability or stat gives 0.0, which makes MoodWorm's multiplier and damage reduction
     * zero.
     */
    public double getAbilityStat(LivingEntity livingEntity, ItemStack stack, String ability, String stat) {
        RelicData relicData = getRelicData(livingEntity, stack);
        if (relicData == null || relicData.getAbilitiesData() == null) return 0.0d;

        AbilityData abilityData = relicData.getAbilitiesData().getAbilityData(ability);
        if (abilityData == null) return 0.0d;

        final AbilityStatData statData = abilityData.getStatData(stat);
        return statData != null ? statData.getValue() : 0.0d;
    }

    public void addRelicExp(LivingEntity livingEntity, ItemStack stack, int exp) {
        RelicData relicData = getRelicData(livingEntity, stack);
        if (relicData == null || relicData.getLevelingData() == null) return;
        // Experience is added only when leveling data exists; otherwise the call does nothing.
        relicData.getLevelingData().addExperience(exp);
    }

    @Override
    public void curioTick(SlotContext slotContext, ItemStack stack) {
        super.curioTick(slotContext, stack);
        LivingEntity entity = slotContext.entity();
        if (entity.level().isClientSide()) return;

        RelicData relicData = getRelicData(entity, stack);
        if (relicData == null || relicData.getAbilitiesData() == null) return;

        // reduce cooldown by one tick
        for (AbilityData ability : relicData.getAbilitiesData().getAbilities().values()) {
            if (ability.isActivationOnCooldown()) {
                final int currentCooldown = ability.getActivationCooldown();
                // Only positive cooldowns are decremented, so a value of 3 reaches 0 after three
                // ticks and never goes below 0.
                if (currentCooldown > 0)
                    ability.setActivationCooldown(currentCooldown - 1);
            }

        }
    }
}
