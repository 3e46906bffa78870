/*
 * Implements a sword-themed relic that combines a limited supply of boosted hits with movement
 * speed outside combat. The stack's IntegerCounter holds the remaining boosted hits. curioTick
 * refills it to the cap while CombatTracker reports no combat and trims it when the cap falls,
 * onPlayerAttack spends one hit per damaging hit, and onUnequip clears it. modal_soul adds
 * movement speed only while out of combat, and blood_bond with a Runic Plate raises the hit cap. A
 * client HUD layer reads the same counter to draw the hits above the food bar.
 * canEquipMultipleCopies returns false.
 */
package com.renvitia.morerelics.relics;

import com.renvitia.morerelics.Config;
import com.renvitia.morerelics.MoreRelics;
import com.renvitia.morerelics.dataComponents.DataComponentHandler;
import com.renvitia.morerelics.helper.CombatTracker;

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

import java.util.OptionalDouble;

import net.minecraft.client.Minecraft;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;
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
    public Swiftedge(Properties properties) {
    }

    @Override
    public RelicTemplate constructDefaultRelicTemplate() {
        // damage_perch is a fraction of extra damage, so 0.3 means +30 percent. hit_count is a
        // whole number of boosted hits. modal_soul needs relic level 4, and blood_bond needs level
        // 8 and has no stats, so it only unlocks the Runic Plate bonus. Level cost starts at 125
        // and grows by 25.
        return RelicTemplate.builder()
                .abilities(AbilitiesTemplate.builder()
                        .ability(AbilityTemplate.builder("head_start")
                                .stat(AbilityStatTemplate.builder("damage_perch")
                                        .initialValue(0.2D, 0.3D)
                                        .targetValue(RelicsScalingModels.ADDITIVE.get(), 0.5D)
                                        .formatValue(value -> MathUtils.round(value, 2))
                                        .build())
                                .stat(AbilityStatTemplate.builder("hit_count")
                                        .initialValue(2D, 3D)
                                        .targetValue(RelicsScalingModels.ADDITIVE.get(), 5D)
                                        .formatValue(Math::round)
                                        .build())
                                .initialMaxLevel(4)
                                .requiredLevel(0)
                                .build())
                        .ability(AbilityTemplate.builder("modal_soul")
                                .stat(AbilityStatTemplate.builder("speed_perch")
                                        .initialValue(0.12D, 0.24D)
                                        .targetValue(RelicsScalingModels.ADDITIVE.get(), 0.4D)
                                        .formatValue(value -> MathUtils.round(value, 2))
                                        .build())
                                .initialMaxLevel(4)
                                .requiredLevel(4)
                                .build())
                        .ability(AbilityTemplate.builder("blood_bond")
                                .initialMaxLevel(0)
                                .requiredLevel(8)
                                .build())
                        .build())
                .leveling(LevelingTemplate.builder()
                        .maxRank(0)
                        .initialCost(125d)
                        .step(25d)
                        .build())
                .loot(LootTemplate.builder()
                        .entry(LootEntries.MOUNTAIN)
                        .build())
                .build();
    }

    @Override
    public void curioTick(SlotContext slotContext, ItemStack itemStack) {
        LivingEntity livingEntity = slotContext.entity();
        // Attributes and counters are changed only on the server, and the client HUD reads the
        // synced counter.
        if (livingEntity.level().isClientSide) return;

        if (livingEntity instanceof Player player) {
            // Combat state is read once and used for both the speed bonus and the refill below.
            boolean isInCombat = CombatTracker.isInCombat(player);

            // Speed ability
            if (isAbilityUnlocked(player, itemStack, "modal_soul") && !isInCombat) {
                // For example, a speed_perch of 0.24 with ADD_MULTIPLIED_TOTAL makes movement
                // speed 1.24 times its total. The bonus is removed while in combat or while
                // modal_soul is locked.
                float speedBoost = (float) getAbilityStat(player, itemStack, "modal_soul", "speed_perch");
                EntityUtils.applyAttribute(livingEntity, itemStack, Attributes.MOVEMENT_SPEED, speedBoost,
                        AttributeModifier.Operation.ADD_MULTIPLIED_TOTAL);
            } else {
                EntityUtils.removeAttribute(livingEntity, itemStack, Attributes.MOVEMENT_SPEED,
                        AttributeModifier.Operation.ADD_MULTIPLIED_TOTAL);
            }

            // Calculate allowed max hits
            int baseMaxHits = (int)Math.round(getAbilityStat(player, itemStack, "head_start", "hit_count"));
            // The bonus needs both blood_bond and a Runic Plate equipped in a curio slot.
            boolean hasRunicPlateBonus = isAbilityUnlocked(player, itemStack, "blood_bond") &&
                    !EntityUtils.findEquippedCurio(player, MoreRelics.RUNIC_PLATE.get()).isEmpty();
            // The cap is multiplied by 1.5 and rounded half up. A base of 3 gives 4.5, which
            // rounds to 5, a base of 5 gives 8, and a base of 2 gives 3.
            int allowedMaxStacks = Math.round(hasRunicPlateBonus ? baseMaxHits * 1.5f : baseMaxHits);

            int currentStacks = DataComponentHandler.getIntegerCounter(itemStack).current();

            // Out of combat, the cap is written every tick, so hits are full again as soon as
            // combat ends.
            if (!isInCombat) {
                // Out of combat: always refill to max
                itemStack.set(DataComponentHandler.INT_COUNTER,
                        DataComponentHandler.getIntegerCounter(itemStack).getUpdatedCounter(allowedMaxStacks));
            } else if (currentStacks > allowedMaxStacks) {
                // Only REDUCE immediately if we're over the cap
                itemStack.set(DataComponentHandler.INT_COUNTER,
                        DataComponentHandler.getIntegerCounter(itemStack).getUpdatedCounter(allowedMaxStacks));
            }
        }
    }

    @Override
    public void onUnequip(SlotContext slotContext, ItemStack newStack, ItemStack stack) {
        LivingEntity livingEntity = slotContext.entity();
        // Swapping for another Swiftedge keeps the buff and the count, and curioTick adjusts both
        // afterward.
        if (stack.getItem() != newStack.getItem()) {
            // Remove the speed buff
            EntityUtils.removeAttribute(livingEntity, stack, Attributes.MOVEMENT_SPEED,
                    AttributeModifier.Operation.ADD_MULTIPLIED_TOTAL);

            // Reset hits when swap the relic
            stack.set(DataComponentHandler.INT_COUNTER,
                    DataComponentHandler.getIntegerCounter(stack).getUpdatedCounter(0));
        }
    }

    // Draws the remaining head_start hits as icons above the food bar
    @EventBusSubscriber(modid = "morerelics", bus = EventBusSubscriber.Bus.MOD, value = Dist.CLIENT)
    public static class ClientRender {
        /**
         * The icon is a 9 by 9 texture drawn at full size.
         */
        private static final ResourceLocation RELIC_ICON = ResourceLocation.fromNamespaceAndPath("morerelics", "textures/gui/stack/mini_sword.png");

        @SubscribeEvent
        public static void registerGuiLayers(RegisterGuiLayersEvent event) {
            // The layer is registered above the food level layer, so it draws after the food row
            // and stacks onto the right-hand column through gui.rightHeight.
            event.registerAbove(VanillaGuiLayers.FOOD_LEVEL, ResourceLocation.fromNamespaceAndPath("morerelics", "morerelics_swiftedge_bar"), (guiGraphics, partialTick) -> {
                Minecraft mc = Minecraft.getInstance();
                // Nothing is drawn without a local player or while the HUD is hidden.
                if (mc.player == null || mc.options.hideGui) return;
                if (!Config.SWIFTEDGE_EFFECT_INDICATORS.get()) return;

                Player player = mc.player;
                // The largest counter among equipped copies is used, and it falls back to 0 when
                // none is equipped, which skips drawing.
                int stacks = EntityUtils.findEquippedCurios(player, MoreRelics.SWIFTEDGE.get()).stream()
                        .mapToInt(stack -> DataComponentHandler.getIntegerCounter(stack).current())
                        .max().orElse(0);

                if (stacks <= 0) return;

                int width = mc.getWindow().getGuiScaledWidth();
                int height = mc.getWindow().getGuiScaledHeight();
                // The first icon sits near the right end of the food row, 82 pixels right of the
                // screen center, and each further icon moves 8 pixels left. Because icons are 9
                // pixels wide, neighbors overlap by one pixel.
                int rightPos = width / 2 + 82;
                // rightHeight is the height already used by rows on the right side of the HUD, so
                // the icons sit just above the last row drawn there.
                int topPos =  height - mc.gui.rightHeight;

                // At most 10 icons are drawn, so a count of 12 shows as 10.
                int iconsToDraw = Math.min(stacks, 10);

                for (int i = 0; i < iconsToDraw; i++) {
                    int xIdx = rightPos - (i * 8);
                    guiGraphics.blit(RELIC_ICON, xIdx, topPos, 0, 0, 9, 9, 9, 9);
                }

                // Reserving 10 pixels makes later right-side layers draw above this row. The row
                // is only reserved when icons were actually drawn.
                mc.gui.rightHeight += 10;
            });
        }
    }

    /**
     * The handler runs for every entity receiving damage, but only damage credited to a player
     * counts. getEntity is the responsible entity, so hits the player causes through a projectile
     * also count.
     */
    @SubscribeEvent
    public static void onPlayerAttack(LivingIncomingDamageEvent event) {
        // Only process player attacks
        if (!(event.getSource().getEntity() instanceof Player player) || player.level().isClientSide) return;

        // A locked or empty copy maps to 0 rather than being skipped, so the result is empty only
        // when no Swiftedge is equipped.
        OptionalDouble damageBoost = EntityUtils.findEquippedCurios(player, MoreRelics.SWIFTEDGE.get()).stream()
                .mapToDouble(stack -> {
                    Swiftedge item = (Swiftedge) stack.getItem();
                    int currentAdvantagedHits = DataComponentHandler.getIntegerCounter(stack).current();

                    // A boosted hit needs head_start unlocked and at least one stored hit.
                    if (item.isAbilityUnlocked(player, stack, "head_start") && currentAdvantagedHits > 0) {
                        double perch = item.getAbilityStat(player, stack, "head_start", "damage_perch");
                        // Each boosted hit spends one stored hit and gives 5 relic experience.
                        int newAdvantagedHits = currentAdvantagedHits - 1;

                        // Update hit count
                        stack.set(DataComponentHandler.INT_COUNTER,
                                DataComponentHandler.getIntegerCounter(stack).getUpdatedCounter(newAdvantagedHits));

                        item.addRelicExp(player, stack, 5);
                        return perch;
                    }
                    return 0;
                })
                .max();

        // With no Swiftedge equipped the damage is left untouched. A boost of 0 multiplies the
        // damage by 1 and so also leaves it unchanged.
        if (damageBoost.isEmpty()) return;

        // Apply our custom damage boost
        event.setAmount((float) (event.getAmount() * (1 + damageBoost.getAsDouble())));
    }

    @Override
    public boolean canEquipMultipleCopies() {
        return false;
    }
}
