/*
 * Implements a curio relic that softens the first hits a player takes once combat starts, and
 * slowly heals them while out of combat. Server-side ticks refill or clamp a per-stack charge
 * counter held in the INT_COUNTER data component. The static damage handler spends one charge per
 * incoming hit to cut the damage by a percentage. A client-only GUI layer reads the same counter
 * to draw shield icons above the food bar. CombatTracker decides whether the player is in combat,
 * so both the charge refill and the peaceland healing depend on it.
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

/**
 * Registered on the event bus so the static onPlayerDamaged handler receives
 * LivingIncomingDamageEvent; per-stack behaviour comes from the data built in
 * constructDefaultRelicData.
 */
@EventBusSubscriber
public class RunicPlate extends MoreRelicBase {

    public RunicPlate(Item.Properties properties) {
    }

    @Override
    public RelicData constructDefaultRelicData() {
        // Abilities unlock at relic levels 0, 4 and 8, so head_start works from the start and
        // peaceland from level 4. blood_bond has no stats and acts only as an unlock flag checked
        // in curioTick. Experience is sourced from head_start alone.
        return RelicData.builder()
                .abilities(AbilitiesData.builder()
                        .ability(AbilityData.builder("head_start")
                                .stat(StatData.builder("damage_reduction")
                                        .initialValue(24.0, 34.0)
                                        .upgradeModifier(UpgradeOperation.ADD, 4.0)
                                        .formatValue(value -> Math.round(value * 100.0) / 100.0F)
                                        .build())
                                .stat(StatData.builder("hit_count")
                                        .initialValue(1.0, 2.0)
                                        .upgradeModifier(UpgradeOperation.ADD, 0.5)
                                        .formatValue((value) -> (Math.round(value)))
                                        .build())
                                .maxLevel(4)
                                .requiredLevel(0)
                                .build())
                        .ability(AbilityData.builder("peaceland")
                                .stat(StatData.builder("heal_amount")
                                        .initialValue(0.8, 1.1)
                                        .upgradeModifier(UpgradeOperation.ADD, 0.1)
                                        .formatValue(value -> Math.round(value * 100.0) / 100.0F)
                                        .build())
                                .stat(StatData.builder("overheal_amount")
                                        .initialValue(4.0, 6.0)
                                        .upgradeModifier(UpgradeOperation.ADD, 0.5)
                                        .formatValue(value -> Math.round(value * 100.0) / 100.0F)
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
                        .maxLevel(8)
                        .initialCost(125).step(25)
                        .sources(LevelingSourcesData.builder()
                                .source(LevelingSourceData.abilityBuilder("head_start").build())
                                .build())
                        .build())
                .loot(LootData.builder()
                        .entry(LootEntries.MOUNTAIN)
                        .build())
                .build();
    }

    @Override
    public void curioTick(SlotContext slotContext, ItemStack itemStack) {
        LivingEntity livingEntity = slotContext.entity();

        // All counter and health changes happen on the server; ClientRender only reads the
        // counter.
        if (livingEntity.level().isClientSide) return;

        if (livingEntity instanceof Player player) {
            boolean isInCombat = CombatTracker.isInCombat(player);

            // Peaceland pulses once per second (every 20 ticks of the player's tickCount) and only
            // while CombatTracker reports no combat.
            if (isAbilityUnlocked(itemStack, "peaceland") && !isInCombat && player.tickCount % 20 == 0){
                float healAmount = (float) getStatValue(itemStack, "peaceland", "heal_amount");
                float maxAbsorption = (float) getStatValue(itemStack, "peaceland", "overheal_amount");

                float currentHealth = player.getHealth();
                float maxHealth = player.getMaxHealth();

                // Healing takes priority and absorption is only topped up once health is full, so
                // one pulse never does both.
                if (currentHealth < maxHealth) {
                    player.heal(healAmount);
                } else {
                    float currentAbsorption = player.getAbsorptionAmount();
                    if (currentAbsorption < maxAbsorption) {
                        // Absorption grows by heal_amount per pulse and is capped at
                        // overheal_amount, e.g. current 4.5, heal 1.0 and cap 5.0 gives 5.0 rather
                        // than 5.5.
                        float newAbsorption = Math.min(currentAbsorption + healAmount, maxAbsorption);
                        // The MAX_ABSORPTION modifier is applied with the cap before absorption is
                        // set, because vanilla clamps absorption to that attribute; onUnequip
                        // removes the modifier again.
                        EntityUtils.applyAttribute(livingEntity, itemStack, Attributes.MAX_ABSORPTION, maxAbsorption, AttributeModifier.Operation.ADD_VALUE);
                        player.setAbsorptionAmount(newAbsorption);
                    }
                }
            }

            // hit_count is a fractional stat, so it is rounded to whole charges before use.
            int baseMaxHits = (int) Math.round(getStatValue(itemStack, "head_start", "hit_count"));
            // blood_bond only adds anything while a SwiftEdge curio is also worn.
            boolean hasSwiftEdgeBonus = isAbilityUnlocked(itemStack, "blood_bond") && !EntityUtils.findEquippedCurio(player, MoreRelics.SWIFTEDGE.get()).isEmpty();

            // With the bonus the cap is 1.5 times the base, rounded half up: 3 charges become
            // Math.round(4.5f) = 5, and 2 become 3.
            int allowedMaxStacks = Math.round(hasSwiftEdgeBonus ? (baseMaxHits * 1.5f) : baseMaxHits);
            int currentStacks = DataComponentHandler.getIntegerCounter(itemStack).current();

            // Spent charges come back only once CombatTracker stops reporting combat. Inside
            // combat the count can only go down, either by hits or by the clamp below.
            if (!isInCombat) {
                // Reset to full when not in combat
                itemStack.set(DataComponentHandler.INT_COUNTER, DataComponentHandler.getIntegerCounter(itemStack).getUpdatedCounter(allowedMaxStacks));
            } else if (currentStacks > allowedMaxStacks){
                // Clamp to allowed max (e.g., when SwiftEdge gets removed mid fight)
                itemStack.set(DataComponentHandler.INT_COUNTER, DataComponentHandler.getIntegerCounter(itemStack).getUpdatedCounter(allowedMaxStacks));
            }
        }

    }

    @Override
    public void onUnequip(SlotContext slotContext, ItemStack newStack, ItemStack stack) {
        LivingEntity livingEntity = slotContext.entity();

        // Swapping to another copy of the same item keeps the state. Only a change of item clears
        // the absorption modifier and sets the counter to 0, so no charges carry over.
        if (stack.getItem() != newStack.getItem()) {
            EntityUtils.removeAttribute(livingEntity, stack, Attributes.MAX_ABSORPTION, AttributeModifier.Operation.ADD_VALUE);
            stack.set(DataComponentHandler.INT_COUNTER, DataComponentHandler.getIntegerCounter(stack).getUpdatedCounter(0));
        }
    }

    @SubscribeEvent
    public static void onPlayerDamaged(LivingIncomingDamageEvent event) {
        // Static handler that runs for every incoming damage event on the server and looks up the
        // worn plates itself.
        if (!(event.getEntity() instanceof Player player) || player.level().isClientSide) return;

        // Each worn plate with charges and head_start gives up one charge and yields its
        // damage_reduction percentage, and the highest value wins. The stream is empty only when
        // no plate is worn, so nothing changes. A plate without charges contributes 0, which
        // leaves damage unchanged.
        OptionalDouble optionalDamageReduction = EntityUtils.findEquippedCurios(player, MoreRelics.RUNIC_PLATE.get()).stream().mapToDouble(stack -> {
            RunicPlate item = (RunicPlate) stack.getItem();
            int currentAdvantagedHits = DataComponentHandler.getIntegerCounter(stack).current();

            if (item.isAbilityUnlocked(stack, "head_start") && currentAdvantagedHits > 0) {
                double perch = item.getStatValue(stack, "head_start", "damage_reduction");
                int newAdvantagedHits = currentAdvantagedHits - 1;

                stack.set(DataComponentHandler.INT_COUNTER, DataComponentHandler.getIntegerCounter(stack).getUpdatedCounter(newAdvantagedHits));
                // Each softened hit grants 5 relic experience, which feeds the head_start leveling
                // source.
                item.spreadRelicExperience(player, stack, 5);
                return perch;
            }
            return 0;
        }).max();

        if (optionalDamageReduction.isEmpty()) return;

        double damageReduction = optionalDamageReduction.getAsDouble();
        float originalDamage = event.getAmount();
        // damage_reduction is a percentage: 20 damage with a reduction of 30 becomes 20 * (70 /
        // 100) = 14.
        float newDamage = (float) (originalDamage * ((100 - damageReduction) / 100));

        event.setAmount(newDamage);
    }

    /**
     * Declares that only one copy may be equipped at a time.
     */
    @Override
    public boolean canEquipMultipleCopies(){
        return false;
    }

    /**
     * Client-only nested subscriber, so the HUD layer is registered only on the client
     * distribution.
     */
    @EventBusSubscriber(modid = "morerelics", value = Dist.CLIENT)
    public static class ClientRender {
        private static final ResourceLocation RELIC_ICON = ResourceLocation.fromNamespaceAndPath(
                "morerelics", "textures/gui/stack/mini_shield.png"
        );

        @SubscribeEvent
        public static void registerGuiLayers(RegisterGuiLayersEvent event){
            // Registers a HUD layer drawn just above the vanilla food bar.
            event.registerAbove(VanillaGuiLayers.FOOD_LEVEL, ResourceLocation.fromNamespaceAndPath("morerelics", "morerelics_runic_plate_bar"), (guiGraphics, partialTick) -> {
                Minecraft mc = Minecraft.getInstance();

                // Skipped when there is no player, when the HUD is hidden, or when the config
                // toggle is off.
                if (mc.player == null || mc.options.hideGui) return;

                if (!Config.RUNIC_PLATE_EFFECT_INDICATORS.get()) return;

                Player player = mc.player;
                // Shows the largest charge count among worn plates; with none worn, orElse(0)
                // hides the layer.
                int stacks = EntityUtils.findEquippedCurios(player, MoreRelics.RUNIC_PLATE.get()).stream().mapToInt(s -> DataComponentHandler.getIntegerCounter(s).current()).max().orElse(0);
                if (stacks <= 0) return;

                int width = mc.getWindow().getGuiScaledWidth();
                int height = mc.getWindow().getGuiScaledHeight();

                // Icons start at the right end of the food bar (screen centre plus 82) and run
                // leftwards 8 pixels apart, so the 9-pixel icons overlap by one. rightHeight is
                // the running offset for HUD rows stacked on the right.
                int rightPos = width / 2 + 82;
                int topPos = height - mc.gui.rightHeight;

                // At most 10 icons are drawn in a single row; further charges are not shown.
                int iconsToDraw = Math.min(stacks, 10);
                for (int i = 0; i < iconsToDraw; i++) {
                    int xIdx = rightPos - i * 8;
                    guiGraphics.blit(RELIC_ICON, xIdx, topPos, 0.0F, 0.0F, 9, 9, 9, 9);
                }

                // Raising rightHeight by one row reserves the space, so later right-side layers
                // draw above the icons instead of over them.
                mc.gui.rightHeight += 10;
            });
        }
    }
}
