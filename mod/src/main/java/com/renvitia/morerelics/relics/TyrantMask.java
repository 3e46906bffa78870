/*
 * Implements a cursed curio relic that slows and weakens its wearer until three progress counters
 * stored on the stack reach their targets: blocks travelled, kills and blocks placed. curioTick
 * adds travelled distance each server tick and reapplies the attribute penalties. The static
 * onKill and onPlace handlers raise the kill and placement counters on every equipped mask. Each
 * update ends in checkAndChange, which, once all three targets are met, gives the wearer a King
 * Crimson stack, plays effects, strips the penalties and empties the mask stack. The equip,
 * unequip and inventory hooks keep the stored position and the modifiers in step as the mask moves
 * between slots.
 */
package com.renvitia.morerelics.relics;

import com.renvitia.morerelics.MoreRelics;
import com.renvitia.morerelics.dataComponents.DataComponentHandler;
import com.renvitia.morerelics.dataComponents.LocationHolder;

import it.hurts.sskirillss.relics.api.relics.RelicTemplate;
import it.hurts.sskirillss.relics.api.relics.abilities.AbilitiesTemplate;
import it.hurts.sskirillss.relics.api.relics.abilities.AbilityTemplate;
import it.hurts.sskirillss.relics.api.relics.abilities.stats.AbilityStatTemplate;
import it.hurts.sskirillss.relics.items.relics.base.data.leveling.LevelingTemplate;
import it.hurts.sskirillss.relics.items.relics.base.data.loot.LootTemplate;
import it.hurts.sskirillss.relics.items.relics.base.data.loot.misc.LootEntries;
import it.hurts.sskirillss.relics.utils.EntityUtils;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.Style;
import net.minecraft.network.chat.TextColor;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.living.LivingDeathEvent;
import net.neoforged.neoforge.event.level.BlockEvent;

import top.theillusivec4.curios.api.SlotContext;

@EventBusSubscriber
public class TyrantMask extends MoreRelicBase {
    /**
     * Targets for the x, y and z fields of the stack's triple storage: x adds up distance in
     * blocks, y counts kills and z counts placed blocks.
     */
    final int requiredDistance = 15000;
    final int requiredKills = 300;
    final int requiredBlocks = 1200;

    public TyrantMask(Item.Properties properties) {

    }

    @Override
    public RelicTemplate constructDefaultRelicTemplate() {
        // Only the regrets ability has a stat, a debuff whose initial range is 20 to 20, so it
        // starts at 20. Rank is capped at 0, and the relic is a bastion loot entry.
        return RelicTemplate.builder()
                .abilities(AbilitiesTemplate.builder()
                        .ability(AbilityTemplate.builder("regrets")
                                .stat(AbilityStatTemplate.builder("debuff")
                                        .initialValue(20, 20)
                                        .build()
                                )
                                .build()
                        )
                        .ability(AbilityTemplate.builder("revenge")
                                .build()
                        )
                        .ability(AbilityTemplate.builder("monotony")
                                .build()
                        )
                        .ability(AbilityTemplate.builder("futility")
                                .build()
                        )
                        .build()
                )
                .leveling(LevelingTemplate.builder()
                        .maxRank(0)
                        .initialCost(100)
                        .step(30)
                        .build()
                )
                .loot(LootTemplate.builder()
                        .entry(LootEntries.BASTION)
                        .build()
                )
                .build();
    }

    @Override
    public void onEquip(SlotContext slotContext, ItemStack prevStack, ItemStack stack) {

        super.onEquip(slotContext, prevStack, stack);
    }

    @SubscribeEvent
    public static void onKill(LivingDeathEvent event) {
        // The damage source's entity is the attacker, so kills without a player attacker, and any
        // seen on the client, are ignored.
        Entity killer = event.getSource().getEntity();
        if (!(killer instanceof Player player) || player.level().isClientSide) {
            return;
        }
        // Each equipped mask counts the kill separately. Counting stops at requiredKills, and
        // checkAndChange runs after each increment, so the kill that fills the last counter
        // releases the mask at once.
        EntityUtils.findEquippedCurios(player, MoreRelics.TYRANT_MASK.get()).forEach((stack) -> {
            if(stack.getItem() instanceof TyrantMask item) {
                LocationHolder location = DataComponentHandler.getTripleStorage(stack);
                if(location.y < item.requiredKills) {
                    location.y++;
                    item.checkAndChange(location, stack, player);
                }
            }
        });
    }

    @SubscribeEvent
    public static void onPlace(BlockEvent.EntityPlaceEvent event) {
        Entity entity = event.getEntity();
        if (!(entity instanceof Player player) || player.level().isClientSide) {
            return;
        }
        // Same pattern as onKill, but for the z counter, which is capped at requiredBlocks (1200).
        EntityUtils.findEquippedCurios(player, MoreRelics.TYRANT_MASK.get()).forEach((stack) -> {
            TyrantMask item = (TyrantMask) stack.getItem();
            LocationHolder location = DataComponentHandler.getTripleStorage(stack);
            if(location.z < item.requiredBlocks) {
                location.z++;
                item.checkAndChange(location, stack, player);
            }
        });

    }

    @Override
    public void curioTick(SlotContext slotContext, ItemStack stack) {
        // Two components are read: the triple storage holding progress, and LOCATION_HOLDER
        // holding the last sampled position used for the distance step.
        LocationHolder location = DataComponentHandler.getTripleStorage(stack);
        LivingEntity livingEntity = slotContext.entity();
        if(!(livingEntity instanceof Player player)) {
            return;
        }
        // Progress and attributes change only on the server side.
        if (player.level().isClientSide) {
            return;
        }
        // Once 15000 blocks are reached, distance sampling stops and the mask only applies the
        // penalties while the other counters finish.
        if(location.x < requiredDistance) {
            LocationHolder locationHolder = stack.get(DataComponentHandler.LOCATION_HOLDER.get());
            Vec3 currentPos = livingEntity.getPosition(0);

            // With no stored position (first tick worn, or after inventoryTick cleared it), this
            // tick only records a start point and adds no distance.
            if (locationHolder == null) {
                locationHolder = new LocationHolder(currentPos.x, currentPos.y, currentPos.z);
                stack.set(DataComponentHandler.LOCATION_HOLDER.get(), locationHolder);
            } else {
                // Calculate distance moved
                double distanceMoved = livingEntity.distanceToSqr(locationHolder.x, locationHolder.y, locationHolder.z);
                location.x += Math.sqrt(distanceMoved);

                // Overwriting the stored point each tick makes the next tick measure only its own
                // movement.
                locationHolder.setX(currentPos.x);
                locationHolder.setY(currentPos.y);
                locationHolder.setZ(currentPos.z);

                // If this tick completed the mask, its stack is already empty and its modifiers
                // are gone, so returning keeps them from being applied again.
                if(checkAndChange(location, stack, player)) {
                    return;
                }
            }
        }
        // A debuff of 20 gives an amount of -0.2 with ADD_MULTIPLIED_TOTAL, which scales the final
        // value by 0.8. For example, a movement speed of 0.1 becomes 0.08. The same three
        // attributes get this penalty on every tick.
        EntityUtils.applyAttribute(livingEntity, stack, Attributes.MOVEMENT_SPEED, -(float) getAbilityStat(player, stack, "regrets", "debuff") / 100, AttributeModifier.Operation.ADD_MULTIPLIED_TOTAL);
        EntityUtils.applyAttribute(livingEntity, stack, Attributes.ATTACK_DAMAGE, -(float) getAbilityStat(player, stack, "regrets", "debuff") / 100, AttributeModifier.Operation.ADD_MULTIPLIED_TOTAL);
        EntityUtils.applyAttribute(livingEntity, stack, Attributes.ATTACK_SPEED, -(float) getAbilityStat(player, stack, "regrets", "debuff") / 100, AttributeModifier.Operation.ADD_MULTIPLIED_TOTAL);
    }

    @Override
    public void onEquipFromUse(SlotContext slotContext, ItemStack stack) {
        // Moving an existing stored point to where the wearer stands on equip keeps movement made
        // before equipping out of the distance count.
        LocationHolder locationHolder = stack.get(DataComponentHandler.LOCATION_HOLDER.get());
        if (locationHolder != null) {
            Entity player = slotContext.entity();
            Vec3 currentPos = player.getPosition(0);
            locationHolder.setX(currentPos.x);
            locationHolder.setY(currentPos.y);
            locationHolder.setZ(currentPos.z);
        }

        super.onEquipFromUse(slotContext, stack);
    }

    // Outside a curio slot (the slot is -1 there) the stored position is dropped, so the walk without the mask is not counted
    @Override
    public void inventoryTick(ItemStack stack, Level level, Entity entity, int slotId, boolean isSelected) {
        if (slotId >= 0) stack.set(DataComponentHandler.LOCATION_HOLDER.get(), null);
        super.inventoryTick(stack, level, entity, slotId, isSelected);
    }

    @Override
    public void onUnequip(SlotContext slotContext, ItemStack newStack, ItemStack stack) {
        LivingEntity livingEntity = slotContext.entity();

        // Modifiers are removed only when the slot receives a different item, so swapping one mask
        // for another leaves them in place.
        if(stack.getItem() != newStack.getItem()) {
            EntityUtils.removeAttribute(livingEntity, stack, Attributes.MOVEMENT_SPEED, AttributeModifier.Operation.ADD_MULTIPLIED_TOTAL);
            EntityUtils.removeAttribute(livingEntity, stack, Attributes.ATTACK_SPEED, AttributeModifier.Operation.ADD_MULTIPLIED_TOTAL);
            EntityUtils.removeAttribute(livingEntity, stack, Attributes.ATTACK_DAMAGE, AttributeModifier.Operation.ADD_MULTIPLIED_TOTAL);
        }
    }

    private boolean checkAndChange(LocationHolder location, ItemStack stack, Player player) {
        // All three counters must be at their targets; a single unfinished one keeps the mask on.
        if(location.x >= requiredDistance
                && location.y >= requiredKills
                && location.z >= requiredBlocks) {

            // Grants the reward, then marks it with a low-pitched sound, a gold chat message and
            // soul particles.
            EntityUtils.addItem(player, MoreRelics.KING_CRIMSON.toStack());
            player.level().playSound(null, player.getX(), player.getY(), player.getZ(),
                    SoundEvents.SOUL_SAND_BREAK, SoundSource.MASTER, 1.2f, 0.3f);
            Component keyComponent = Component.translatable("tooltip.morerelics.tyrant_mask_freed")
                    .setStyle(Style.EMPTY.withColor(TextColor.fromRgb(0xFFD700)));
            player.sendSystemMessage(keyComponent);

            spawnSoulParticles(player.level(), player.position());

            EntityUtils.removeAttribute(player, stack, Attributes.MOVEMENT_SPEED, AttributeModifier.Operation.ADD_MULTIPLIED_TOTAL);
            EntityUtils.removeAttribute(player, stack, Attributes.ATTACK_SPEED, AttributeModifier.Operation.ADD_MULTIPLIED_TOTAL);
            EntityUtils.removeAttribute(player, stack, Attributes.ATTACK_DAMAGE, AttributeModifier.Operation.ADD_MULTIPLIED_TOTAL);
            // A count of 0 empties the stack, consuming the mask; callers return without touching
            // it again after a true result.
            stack.setCount(0);
            return true;
        }
        return false;
    }

    @Override
    public List<Component> getAttributesTooltip(List<Component> tooltips, TooltipContext ctx, ItemStack stack) {
        // Counters are cut to whole numbers for display, so 1234.7 blocks shows as 1234/15000.
        LocationHolder holder = DataComponentHandler.getTripleStorage(stack);

        tooltips.add(Component.translatable("tooltip.morerelics.tyrant_mask_distance")
                .append(String.valueOf((int)holder.x)).append("/").append(String.valueOf(requiredDistance))
                .withStyle(ChatFormatting.LIGHT_PURPLE, ChatFormatting.ITALIC));

        tooltips.add(Component.translatable("tooltip.morerelics.tyrant_mask_kill")
                .append(String.valueOf((int)holder.y)).append("/").append(String.valueOf(requiredKills))
                .withStyle(ChatFormatting.LIGHT_PURPLE, ChatFormatting.ITALIC));

        tooltips.add(Component.translatable("tooltip.morerelics.tyrant_mask_block")
                .append(String.valueOf((int)holder.z)).append("/").append(String.valueOf(requiredBlocks))
                .withStyle(ChatFormatting.LIGHT_PURPLE, ChatFormatting.ITALIC));
        return tooltips;
    }

    private void spawnSoulParticles(Level level, Vec3 position) {
        // Fifty points are picked on a ring 0.8 to 2.3 blocks from the position and up to 2.5
        // blocks above it. At each point, every player in the level is sent particleCount soul
        // particles with speed 0.7 and long-distance rendering on.
        int particleCount = 50;

        for (int i = 0; i < particleCount; i++) {
            // Random position around player
            double angle = Math.random() * 2 * Math.PI;
            // Random radius
            double radius = 0.8 + Math.random() * 1.5;

            double x = position.x + radius * Math.cos(angle);
            // 0 to 2.5 blocks height
            double y = position.y + Math.random() * 2.5;
            double z = position.z + radius * Math.sin(angle);


            // The cast needs a server level; checkAndChange is reached only from paths that have
            // already returned on the client side.
            ServerLevel sevLevel = (ServerLevel) level;
            List<ServerPlayer> players = sevLevel.players();

            for (ServerPlayer player : players) {
                sevLevel.sendParticles(
                        player, ParticleTypes.SOUL, true,
                        x, y, z, particleCount, 0.0, 0.0, 0.0, 0.7
                );
            }
        }
    }
}
