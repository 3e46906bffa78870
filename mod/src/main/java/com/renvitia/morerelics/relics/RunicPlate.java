/*
 * A relic worn once per player with three abilities. head_start stores charges in the stack's
 * integer counter, and each charge cuts one incoming hit by a percentage. peaceland heals once a
 * second outside combat and turns the surplus into absorption. blood_bond raises the charge cap by
 * half while a Swiftedge curio is worn. On the server, curioTick heals the player and refills or
 * clamps the charges using the combat state from CombatTracker, and onPlayerDamaged spends them.
 * ClientRender draws one icon per charge above the food bar, and onUnequip clears the absorption
 * modifier and the charges.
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

import net.minecraft.client.Minecraft;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.RegisterGuiLayersEvent;
import net.neoforged.neoforge.client.gui.VanillaGuiLayers;
import net.neoforged.neoforge.event.entity.living.LivingIncomingDamageEvent;

import top.theillusivec4.curios.api.SlotContext;

@EventBusSubscriber
public class RunicPlate extends MoreRelicBase  {

    public RunicPlate(Item.Properties properties) {
    }

    @Override
    public RelicTemplate constructDefaultRelicTemplate() {
        // head_start is usable from level 0, peaceland from level 4, and blood_bond from level 8.
        // blood_bond has no stats and only acts as an unlock check. hit_count is rounded because
        // it is used as a whole number of charges.
        return RelicTemplate.builder()
                .abilities(AbilitiesTemplate.builder()

                        .ability(AbilityTemplate.builder("head_start")
                                .stat(AbilityStatTemplate.builder("damage_reduction")
                                        .initialValue(24, 34)
                                        .targetValue(RelicsScalingModels.ADDITIVE.get(), 50)
                                        .formatValue(value -> MathUtils.round(value, 2))
                                        .build())
                                .stat(AbilityStatTemplate.builder("hit_count")
                                        .initialValue(1, 2)
                                        .targetValue(RelicsScalingModels.ADDITIVE.get(), 4)
                                        .formatValue(Math::round)
                                        .build())
                                .initialMaxLevel(4)
                                .requiredLevel(0)
                                .build())

                        .ability(AbilityTemplate.builder("peaceland")
                                .stat(AbilityStatTemplate.builder("heal_amount")
                                        .initialValue(0.8, 1.1)
                                        .targetValue(RelicsScalingModels.ADDITIVE.get(), 1.5)
                                        .formatValue(value -> MathUtils.round(value, 2))
                                        .build())
                                .stat(AbilityStatTemplate.builder("overheal_amount")
                                        .initialValue(4, 6)
                                        .targetValue(RelicsScalingModels.ADDITIVE.get(), 8)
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
                        .initialCost(125)
                        .step(25)
                        .build())

                .loot(LootTemplate.builder()
                        .entry(LootEntries.MOUNTAIN)
                        .build())
                .build();
    }

    @Override
    public boolean canEquipMultipleCopies() {
        // Even so, onPlayerDamaged takes the largest reduction across every plate it finds.
        return false;
    }

    @Override
    public void curioTick(SlotContext slotContext, ItemStack itemStack) {


        var livingEntity = slotContext.entity();
        Level world = livingEntity.level();

        // Only run on the server
        if (world.isClientSide) return;


        if (livingEntity instanceof Player player) {

            // One combat check controls both the healing and the charge refill, so both stop
            // together when combat starts.
            boolean isInCombat = CombatTracker.isInCombat(player);

            if (isAbilityUnlocked(player, itemStack, "peaceland") && !isInCombat) {
                // tickCount modulo 20 means the healing runs once per second.
                if (player.tickCount % 20 == 0) { // Trigger every second
                    float healAmount = (float) getAbilityStat(player, itemStack, "peaceland", "heal_amount");
                    float maxAbsorption = (float) getAbilityStat(player, itemStack, "peaceland", "overheal_amount");

                    float currentHealth = player.getHealth();
                    float maxHealth = player.getMaxHealth();

                    // The player is healed until health is full. After that, each pulse fills
                    // absorption up to the overheal stat, for example 5 plus 1.1 capped at 6 gives
                    // 6.
                    if (currentHealth < maxHealth) {
                        player.heal(healAmount);
                    } else {
                        float currentAbsorption = player.getAbsorptionAmount();
                        if (currentAbsorption < maxAbsorption) {
                            float newAbsorption = Math.min(currentAbsorption + healAmount, maxAbsorption);
                            // setAbsorptionAmount is clamped to the MAX_ABSORPTION attribute, so a
                            // modifier tied to this stack must raise that cap before the new
                            // amount is set.
                            EntityUtils.applyAttribute(livingEntity, itemStack, Attributes.MAX_ABSORPTION, maxAbsorption, AttributeModifier.Operation.ADD_VALUE);
                            player.setAbsorptionAmount(newAbsorption);
                        }
                    }
                }
            }

            // --- Dynamic Stack Logic ---

            // 1. Calculate the stack cap, raised by half when Blood Bond is unlocked and a Swiftedge is worn.
            int baseMaxHits = (int) Math.round(getAbilityStat(player, itemStack, "head_start", "hit_count"));

            // A Swiftedge counts only when blood_bond is unlocked and the curio search returns a
            // non-empty stack.
            boolean hasSwiftEdgeBonus = isAbilityUnlocked(player, itemStack, "blood_bond") &&
                    !EntityUtils.findEquippedCurio(player, MoreRelics.SWIFTEDGE.get()).isEmpty();
            // The cap is rounded, so a hit_count of 3 becomes 4.5, which rounds to 5, and 2
            // becomes exactly 3.
            int allowedMaxStacks = Math.round(hasSwiftEdgeBonus ? baseMaxHits * 1.5f : baseMaxHits);


            // This is the stored charge count before any adjustment this tick.
            int currentStacks = DataComponentHandler.getIntegerCounter(itemStack).current();

            // 2. If not in combat, reset stacks to the new max.
            if (!isInCombat) {
                // Outside combat, the counter is set to the cap every tick. This refills spent
                // charges and also lowers them if the cap has dropped.
                itemStack.set(DataComponentHandler.INT_COUNTER,
                        DataComponentHandler.getIntegerCounter(itemStack).getUpdatedCounter(allowedMaxStacks));
            }
            // 3. If in combat, only adjust if the max is lowered below current stacks.
            else if (currentStacks > allowedMaxStacks) {
                // During combat, spent charges are not refilled and only a drop in the cap trims
                // them. For example, removing the Swiftedge mid-fight takes 5 charges down to 3.
                itemStack.set(DataComponentHandler.INT_COUNTER,
                        DataComponentHandler.getIntegerCounter(itemStack).getUpdatedCounter(allowedMaxStacks));
            }
        }
    }



    @Override
    public void onUnequip(SlotContext slotContext, ItemStack newStack, ItemStack stack) {
        var livingEntity = slotContext.entity();

        // When a different item replaces the plate, the absorption modifier is removed and the
        // charges are set to 0. Re-equipping the same item keeps both.
        if (stack.getItem() != newStack.getItem()) {
            // Clear the absorption health from the status bar
            EntityUtils.removeAttribute(livingEntity, stack, Attributes.MAX_ABSORPTION, AttributeModifier.Operation.ADD_VALUE);

            // Remove stored damage stacks
            stack.set(DataComponentHandler.INT_COUNTER, DataComponentHandler.getIntegerCounter(stack).getUpdatedCounter(0));
        }
    }

    @SubscribeEvent
    public static void onPlayerDamaged(LivingIncomingDamageEvent event) {
        // Only players on the server are affected, because the charges are counted per player
        // stack.
        if (!(event.getEntity() instanceof Player player) || player.level().isClientSide) {
            return;
        }

        // max() consumes the whole stream, so every worn plate that has a charge spends one and
        // earns 5 experience, even though only the largest percentage applies.
        var reduction = EntityUtils.findEquippedCurios(player, MoreRelics.RUNIC_PLATE.get()).stream()
                .mapToDouble(stack -> {
                        RunicPlate item = (RunicPlate) stack.getItem();

                        // short circuit
                        int currentAdvantagedHits = DataComponentHandler.getIntegerCounter(stack).current();
                        // A locked or empty plate contributes 0. That 0 still counts for max, so
                        // the damage is scaled by 100 percent and stays unchanged.
                        if (!item.isAbilityUnlocked(player, stack, "head_start") || currentAdvantagedHits <= 0) return 0;

                        // damage_reduction is a percentage, so a value of 34 turns 10 damage into
                        // 10 times 0.66, which is 6.6.
                        double perch = item.getAbilityStat(player, stack, "head_start", "damage_reduction");
                        int newAdvantagedHits = currentAdvantagedHits - 1;

                        stack.set(DataComponentHandler.INT_COUNTER, DataComponentHandler.getIntegerCounter(stack).getUpdatedCounter(newAdvantagedHits));

                        item.addRelicExp(player, stack, 5);

                        return perch;
                }).max();

        // The result is empty only when no plate is worn at all.
        if(reduction.isEmpty() ) return;

        // --- Apply Damage Reduction ---
        event.setAmount((float) (event.getAmount() * ((100.0 - reduction.getAsDouble()) / 100.0)));
    }


    /**
     * This nested class is registered only on the client, on the mod event bus, because it
     * registers a GUI layer.
     */
    @EventBusSubscriber(modid = "morerelics", bus = EventBusSubscriber.Bus.MOD, value = Dist.CLIENT)
    public static class ClientRender {

        /**
         * A single 9 by 9 texture drawn once for each stored charge.
         */
        private static final ResourceLocation RELIC_ICON =
                ResourceLocation.fromNamespaceAndPath("morerelics", "textures/gui/stack/mini_shield.png");

        @SubscribeEvent
        public static void registerGuiLayers(RegisterGuiLayersEvent event) {

            // Register above the vanilla food bar
            event.registerAbove(
                    VanillaGuiLayers.FOOD_LEVEL,
                    ResourceLocation.fromNamespaceAndPath("morerelics", "morerelics_runic_plate_bar"),
                    (guiGraphics, partialTick) -> {
                        // The layer lambda runs every frame that draws the HUD and reads the
                        // charges from the locally synced stacks.
                        Minecraft mc = Minecraft.getInstance();

                        // Basic safety checks
                        if (mc.player == null || mc.options.hideGui) return;

                        // The config option can turn the whole indicator row off.
                        if (!Config.RUNIC_PLATE_EFFECT_INDICATORS.get()) return;

                        Player player = mc.player;

                        // 1. Find the stack count from equipped relics
                        int stacks = EntityUtils.findEquippedCurios(player, MoreRelics.RUNIC_PLATE.get()).stream()
                                .mapToInt(stack -> DataComponentHandler.getIntegerCounter(stack).current())
                                .max()
                                .orElse(0);

                        // The highest charge count among worn plates is used, and the row is
                        // skipped when it is 0 or no plate is worn.
                        if (stacks <= 0) return;


                        // 2. Setup coordinates
                        int width = mc.getWindow().getGuiScaledWidth();
                        int height = mc.getWindow().getGuiScaledHeight();


                        // 3. Start drawing from the right side
                        int rightPos = width / 2 + 82;
                        // rightHeight is the game's running offset for right-side HUD rows, so
                        // this row sits directly above whatever has already been drawn there.
                        int topPos = height - mc.gui.rightHeight;
                        // At most ten icons are drawn, so 12 charges still show as 10.
                        int iconsToDraw = Math.min(stacks, 10);

                        for (int i = 0; i < iconsToDraw; ++i) {
                            // The 8-pixel step with 9-pixel icons makes neighbours overlap by one
                            // pixel. Ten icons span from width/2 + 82 down to width/2 + 10.
                            int xIdx = rightPos - (i * 8); // Draw from right to left

                            // Blits the whole 9x9 file
                            guiGraphics.blit(RELIC_ICON, xIdx, topPos, 0.0F, 0.0F, 9, 9, 9, 9);

                        }

                        // Reserve the row so later right-side layers stack above it
                        mc.gui.rightHeight += 10;
                    }
            );
        }
    }
}
