/*
 * A curio relic whose bubble_shield ability cancels one incoming hit when its stored tick counter
 * has run down to zero, then restarts that counter from the cooldown stat. On the server,
 * curioTick lowers the counter by one each tick, shows or hides a HUD icon depending on whether
 * the shield is ready, and sends an action-bar notice when a stored flag shows the shield has just
 * become ready. onDamageTaken reads the same counter to decide whether to block, and it re-arms
 * the counter and grants experience when it does. onUnequip drops the icon when the slot's item
 * changes.
 */
package com.renvitia.morerelics.relics;

import com.renvitia.morerelics.MoreRelics;
import com.renvitia.morerelics.dataComponents.BoolHolder;
import com.renvitia.morerelics.dataComponents.DataComponentHandler;
import com.renvitia.morerelics.dataComponents.IntegerCounter;
import com.renvitia.morerelics.helper.MoreRelicsHudIconManager;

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

import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.Style;
import net.minecraft.network.chat.TextColor;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.DamageTypeTags;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.living.LivingIncomingDamageEvent;

import top.theillusivec4.curios.api.SlotContext;

@EventBusSubscriber
public class OpalNecklace extends MoreRelicBase {

    public OpalNecklace(Item.Properties properties) {
    }

    /**
     * HUD texture shown under the key opal_necklace_shield only while the shield is unlocked and
     * ready.
     */
    private static final ResourceLocation OPAL_SHIELD_ICON =
            ResourceLocation.fromNamespaceAndPath("morerelics", "textures/gui/indicators/bubble_shield.png");

    @Override
    public RelicTemplate constructDefaultRelicTemplate() {
        // The cooldown stat is read as seconds in onDamageTaken and multiplied by 20 into ticks,
        // so a value of 160 arms the counter at 3200 ticks.
        return RelicTemplate.builder()
                .abilities(AbilitiesTemplate.builder()
                        .ability(AbilityTemplate.builder("bubble_shield")
                                .stat(AbilityStatTemplate.builder("cooldown")
                                        .initialValue(240, 160)
                                        .targetValue(RelicsScalingModels.ADDITIVE.get(), 60)
                                        .formatValue(value -> MathUtils.round(value, 2))
                                        .build())
                                .initialMaxLevel(5)
                                .requiredLevel(0)
                                .build())
                        .build())

                .leveling(LevelingTemplate.builder()
                        .maxRank(0)
                        .initialCost(120)
                        .step(20)
                        .build())

                .loot(LootTemplate.builder()
                        .entry(LootEntries.DESERT)
                        .entry(LootEntries.FROST)
                        .build())
                .build();
    }
    @Override
    public void curioTick(SlotContext slotContext, ItemStack stack) {

        var livingEntity = slotContext.entity();
        Level world = livingEntity.level();


        // only run on the server
        if (world.isClientSide) return;

        var cooldownCounter = DataComponentHandler.getIntegerCounter(stack);

        // The decrement stops at zero, so ticking never drives the counter negative, and a worn
        // necklace becomes ready again 3200 ticks after a 160-second arm.
        if (cooldownCounter.current() > 0) {
            int newCount = cooldownCounter.current() - 1;
            stack.set(DataComponentHandler.INT_COUNTER.get(), new IntegerCounter(newCount));
        }


        // This uses the value read before the decrement, so readiness lags by one tick: a counter
        // of 1 is written as 0 but still counts as on cooldown until the next tick.
        boolean onCooldown = cooldownCounter.current() > 0;

        // The icon is removed both while cooling down and while the ability is locked, so losing
        // the unlock leaves no stale icon behind.
        if (isAbilityUnlocked(livingEntity, stack, "bubble_shield")) {
            if (onCooldown) {
                MoreRelicsHudIconManager.removeIcon(livingEntity, "opal_necklace_shield");
            } else {
                MoreRelicsHudIconManager.setIcon(livingEntity, "opal_necklace_shield", OPAL_SHIELD_ICON, 1, 10);
            }
        } else {
            MoreRelicsHudIconManager.removeIcon(livingEntity, "opal_necklace_shield");
        }

        if (livingEntity instanceof Player player) {

            // The stored flag holds the last cooldown state that was acted on, so the ready
            // message fires once per transition instead of every tick.
            BoolHolder holder = DataComponentHandler.getBoolHolder(stack);
            boolean notified = holder.getBool();

            // Check if the cooldown state has changed
            if (onCooldown != notified) {
                // Only notify if the new state is "Ready" (not on cooldown)
                if (!onCooldown) {
                    Component message = Component.translatable("tooltip.morerelics.opal_necklace.bubble_shield_ready")
                            .setStyle(Style.EMPTY.withColor(TextColor.fromRgb(0xFFD700)));

                    // Passing true shows the message above the hotbar instead of in chat.
                    player.displayClientMessage(message, true);
                }

                // Update the stored state to match the current reality
                holder.setBool(onCooldown);
                // Writing the holder back stores the changed flag on the stack. A switch into
                // cooldown only updates the flag and sends nothing.
                stack.set(DataComponentHandler.BOOL_HOLDER.get(), holder);
            }
        }

    }

    @Override
    public void onUnequip(SlotContext slotContext, ItemStack newStack, ItemStack stack) {
        var livingEntity = slotContext.entity();

        // Swapping in the same item keeps the icon, because the next curioTick refreshes it
        // anyway.
        if (stack.getItem() != newStack.getItem()) {
            MoreRelicsHudIconManager.removeIcon(livingEntity, "opal_necklace_shield");
        }
    }

    @SubscribeEvent
    public static void onDamageTaken(LivingIncomingDamageEvent event) {
        // Despite its name, this can be any living entity that wears the necklace.
        LivingEntity player = event.getEntity();
        Level world = player.level();

        if (world.isClientSide) return;

        // This follows the game's own invulnerability rule. In the second half of the i-frame
        // window, a hit no larger than lastHurt would be ignored anyway, so the shield is not
        // spent on it.
        if (player.invulnerableTime > 10
                && !event.getSource().is(DamageTypeTags.BYPASSES_COOLDOWN)
                && event.getAmount() <= player.lastHurt) {
            return;
        }

        // IntStream stops at findFirst, so necklaces after the first ready one are never evaluated
        // and keep their charge.
        int block = EntityUtils.findEquippedCurios(player, MoreRelics.OPAL_NECKLACE.get()).stream()
                .mapToInt(stack -> {
                    OpalNecklace item = (OpalNecklace) stack.getItem();
                    var cooldownCounter = DataComponentHandler.getIntegerCounter(stack);

                    if (!item.isAbilityUnlocked(player, stack, "bubble_shield")) return 0;

                    // A ready necklace blocks the hit, arms its counter from the cooldown stat,
                    // and earns 5 experience.
                    if (cooldownCounter.current() <= 0) {
                        int cooldownTicks = (int) (item.getAbilityStat(player, stack, "bubble_shield", "cooldown") * 20);
                        stack.set(DataComponentHandler.INT_COUNTER.get(), new IntegerCounter(cooldownTicks));
                        item.addRelicExp(player, stack, 5);
                        return 1;
                    }

                    return 0;
                })
                .filter(blocked -> blocked == 1).findFirst().orElse(0); // the first ready necklace blocks the hit

        // block is only ever 1 or 0, because findFirst returns only a 1 and orElse returns 0.
        if (block >= 1) {

            // Passing a null player plays the sound to every nearby listener at the wearer's
            // position.
            world.playSound(null, player.getX(), player.getY(), player.getZ(), SoundEvents.AMETHYST_CLUSTER_BREAK, SoundSource.MASTER, 0.8F, 0.6F);

            // These values give a full 20-tick invulnerability window and run the hurt animation
            // as if the hit had landed. Cancelling the event then stops the damage from being
            // applied.
            player.invulnerableTime = 20;
            player.hurtDuration = 10;
            player.hurtTime = player.hurtDuration;
            event.setCanceled(true);
        }
    }

}
