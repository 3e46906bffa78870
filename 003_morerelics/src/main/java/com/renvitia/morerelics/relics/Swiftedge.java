/*
 * Makes an equipped relic build "head start" charges on the item's counter data component while
 * the player is out of combat, with an optional movement-speed bonus. Each charge boosts one
 * outgoing player hit and is then spent. curioTick refills or clamps the counter on the server
 * each tick, onPlayerAttack spends it and scales damage, and onUnequip clears it. The nested
 * ClientRender class reads the same counter to draw one icon per charge above the hunger bar. The
 * charge cap comes from the "hit_count" stat and is raised by half when "blood_bond" is unlocked
 * and a Runic Plate is also worn.
 */
package com.renvitia.morerelics.relics;

import com.renvitia.morerelics.Config;
import com.renvitia.morerelics.MoreRelics;
import com.renvitia.morerelics.dataComponents.DataComponentHandler;
import com.renvitia.morerelics.helper.CombatTracker;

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

import java.util.OptionalDouble;

import net.minecraft.client.Minecraft;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.RegisterGuiLayersEvent;
import net.neoforged.neoforge.client.gui.VanillaGuiLayers;
import net.neoforged.neoforge.event.entity.living.LivingIncomingDamageEvent;

import top.theillusivec4.curios.api.SlotContext;

@EventBusSubscriber
public class Swiftedge extends MoreRelicBase {

    public Swiftedge(Item.Properties properties) {
    }

    @Override
    public RelicData constructDefaultRelicData() {
        // Stat ranges are rolled between the two initialValue bounds and grow by each ADD step.
        // For example, a hit_count of 2 becomes 2.5 after one upgrade, and a damage_perch of 0.2
        // becomes 0.25.
        return RelicData.builder()
                .abilities(AbilitiesData.builder()
                        .ability(AbilityData.builder("head_start")
                                .stat(StatData.builder("damage_perch")
                                        .initialValue(0.2D, 0.3D)
                                        .upgradeModifier(UpgradeOperation.ADD, 0.05D)
                                        .formatValue(value -> (Math.round(value * 100.0) / 100.0F))
                                        .build())
                                .stat(StatData.builder("hit_count")
                                        .initialValue(2D, 3D)
                                        .upgradeModifier(UpgradeOperation.ADD, 0.5D)
                                        .formatValue(Math::round)
                                        .build())
                                .maxLevel(4)
                                .requiredLevel(0)
                                .build())
                        .ability(AbilityData.builder("modal_soul")
                                .stat(StatData.builder("speed_perch")
                                        .initialValue(0.12D, 0.24D)
                                        .upgradeModifier(UpgradeOperation.ADD, 0.04)
                                        .formatValue(value -> (Math.round(value * 100.0) / 100.0F))
                                        .build())
                                .maxLevel(4)
                                .requiredLevel(4)
                                .build())
                        .ability(AbilityData.builder("blood_bond")
                                .maxLevel(0)
                                .requiredLevel(8)
                                .build())
                        .build())
                .leveling(LevelingData.builder()
                        .maxLevel(8) // Max level
                        .initialCost(125) // Experience cost for the first level
                        .step(25)
                        .sources(LevelingSourcesData.builder()
                                .source(LevelingSourceData.abilityBuilder("head_start")
                                        .build())
                                .build())
                        .build())
                .loot(LootData.builder()
                        .entry(LootEntries.MOUNTAIN)
                        .build())
                .build();
    }

    @Override
    public void curioTick(SlotContext context, ItemStack stack) {
        LivingEntity livingEntity = context.entity();

        // Counters and attribute modifiers change only on the server; the client just reads the
        // synced counter to draw the HUD.
        if (livingEntity.level().isClientSide) {
            return;
        }

        if (livingEntity instanceof Player player) {
            boolean isInCombat = CombatTracker.isInCombat(player);
            // The speed bonus needs modal_soul unlocked and no combat. Losing either condition
            // takes the modifier back off on the same tick, so it never lingers into a fight.
            if (isAbilityUnlocked(stack, "modal_soul") && !isInCombat) {
                // Under ADD_MULTIPLIED_TOTAL a value of 0.12 multiplies final movement speed by
                // 1.12.
                float speedBoost = (float) getStatValue(stack, "modal_soul", "speed_perch");
                EntityUtils.applyAttribute(livingEntity, stack, Attributes.MOVEMENT_SPEED, speedBoost, AttributeModifier.Operation.ADD_MULTIPLIED_TOTAL);
            } else {
                EntityUtils.removeAttribute(livingEntity, stack, Attributes.MOVEMENT_SPEED, AttributeModifier.Operation.ADD_MULTIPLIED_TOTAL);
            }

            // Fractional stat values round half up, so a hit_count of 2.5 gives 3 charges.
            int baseMaxHits = (int) Math.round(getStatValue(stack, "head_start", "hit_count"));
            boolean hasRunicPlateBonus = isAbilityUnlocked(stack, "blood_bond") && !EntityUtils.findEquippedCurio(player, MoreRelics.RUNIC_PLATE.get()).isEmpty();
            // The Runic Plate bonus is rounded after the 1.5x multiply. For example, 3 charges
            // become 4.5 and then 5, and 2 charges become exactly 3.
            int allowedMaxStacks = Math.round(hasRunicPlateBonus ? baseMaxHits * 1.5F : baseMaxHits);
            // The count is read before any refill, so the clamp below compares the stored count
            // against the cap computed this tick.
            int currentStacks = DataComponentHandler.getIntegerCounter(stack).current();

            // Refill the counter to the maximum while out of combat
            if (!isInCombat) {
                stack.set(DataComponentHandler.INT_COUNTER, DataComponentHandler.getIntegerCounter(stack).getUpdatedCounter(allowedMaxStacks));
            // Only force-clamp the counter if the maximum amount shrinks (e.g., the Runic Plate is removed)
            } else if (currentStacks > allowedMaxStacks) {
                stack.set(DataComponentHandler.INT_COUNTER, DataComponentHandler.getIntegerCounter(stack).getUpdatedCounter(allowedMaxStacks));
            }
        }
    }

    @Override
    public void onUnequip(SlotContext context, ItemStack newStack, ItemStack oldStack) {
        LivingEntity livingEntity = context.entity();
        // The reset only runs when a different item replaces this one, so a stack being swapped
        // for the same item keeps its modifier and charges.
        if (oldStack.getItem() != newStack.getItem()) {
            EntityUtils.removeAttribute(livingEntity, oldStack, Attributes.MOVEMENT_SPEED, AttributeModifier.Operation.ADD_MULTIPLIED_TOTAL);
            // Setting the counter to 0 means a removed relic cannot carry stored charges back in
            // when equipped again.
            oldStack.set(DataComponentHandler.INT_COUNTER, DataComponentHandler.getIntegerCounter(oldStack).getUpdatedCounter(0));
        }
    }

    @SubscribeEvent
    public static void onPlayerAttack(LivingIncomingDamageEvent event) {
        // getEntity is the causing entity, so hits from a player's projectiles also count as
        // player attacks.
        if (!(event.getSource().getEntity() instanceof Player player) || player.level().isClientSide) {
            return;
        }
        // Each equipped Swiftedge with charges spends one and grants 5 relic experience. The
        // stream evaluates every stack before taking max, so the largest single boost is applied
        // and boosts are never summed.
        OptionalDouble damageBoost = EntityUtils.findEquippedCurios(player, MoreRelics.SWIFTEDGE.get()).stream()
                .mapToDouble(stack -> {
                    Swiftedge item = (Swiftedge) stack.getItem();
                    int currentAdvantagedHits = DataComponentHandler.getIntegerCounter(stack).current();
                    if (item.isAbilityUnlocked(stack, "head_start") && currentAdvantagedHits > 0) {
                        double perch = item.getStatValue(stack, "head_start", "damage_perch");
                        int newAdvantagedHits = currentAdvantagedHits - 1;
                        stack.set(DataComponentHandler.INT_COUNTER, DataComponentHandler.getIntegerCounter(stack).getUpdatedCounter(newAdvantagedHits));
                        item.spreadRelicExperience(player, stack, 5);
                        return perch;
                    }
                    return 0D;
                }).max();
        // The result is empty only when no Swiftedge is worn. A worn relic with no charges yields
        // 0, which leaves the damage unchanged.
        if (damageBoost.isEmpty()) return;
        // With 10 incoming damage and a damage_perch of 0.25, the hit becomes 10 * 1.25 = 12.5.
        event.setAmount((float) (event.getAmount() * (1 + damageBoost.getAsDouble())));
    }

    @Override
    public boolean canEquipMultipleCopies() {
        // Only one copy may be worn, which keeps the charge count on a single stack.
        return false;
    }

    /**
     * This class is registered only on the client, because it touches Minecraft, the window and
     * the GUI.
     */
    @EventBusSubscriber(modid = "morerelics", value = Dist.CLIENT)
    public static class ClientRender {
        private static final ResourceLocation RELIC_ICON = ResourceLocation.fromNamespaceAndPath("morerelics", "textures/gui/stack/mini_sword.png");

        @SubscribeEvent
        public static void registerGuiLayers(RegisterGuiLayersEvent event) {
            // The layer is drawn above the vanilla food layer, so it can read and extend the
            // right-side HUD height that the food bar has already claimed.
            event.registerAbove(VanillaGuiLayers.FOOD_LEVEL, ResourceLocation.fromNamespaceAndPath("morerelics", "morerelics_swiftedge_bar"), (guiGraphics, partialTick) -> {
                Minecraft mc = Minecraft.getInstance();
                if (mc.player == null || mc.options.hideGui) return;
                // A config toggle lets players hide the charge icons without affecting the charges
                // themselves.
                if (!Config.SWIFTEDGE_EFFECT_INDICATORS.get()) return;
                Player player = mc.player;

                // The highest counter among equipped copies is shown, or 0 when none is worn.
                int stacks = EntityUtils.findEquippedCurios(player, MoreRelics.SWIFTEDGE.get()).stream()
                        .mapToInt(stack -> DataComponentHandler.getIntegerCounter(stack).current())
                        .max()
                        .orElse(0);

                if (stacks <= 0) return;

                int width = mc.getWindow().getGuiScaledWidth();
                int height = mc.getWindow().getGuiScaledHeight();

                // Where to draw the icons (Standard x location)
                int rightPos = (width / 2) + 82;

                // Above hunger bar
                int topPos = height - mc.gui.rightHeight;

                // No more than 10 icons are drawn, matching one bar width, even when more charges
                // are stored.
                int iconsToDraw = Math.min(stacks, 10);

                for (int i = 0; i < iconsToDraw; i++) {
                    // Icons run right to left, 8 pixels apart, so 9-pixel icons overlap by 1. For
                    // example, 3 charges land at rightPos, rightPos - 8 and rightPos - 16.
                    int xIdx = rightPos - (i * 8);

                    // The whole 9x9 texture is drawn at its native size.
                    guiGraphics.blit(RELIC_ICON, xIdx, topPos, 0.0F, 0.0F, 9, 9, 9, 9);
                }

                // Raising rightHeight by 10 pushes later right-side layers up so they do not cover
                // the icons.
                mc.gui.rightHeight += 10;
            });
        }
    }
}
