package com.renvitia.morerelics.helper;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.living.LivingDamageEvent;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;

@EventBusSubscriber
public class CombatTracker {
    // Combat duration in ticks (20 ticks = 1 second)
    private static final int COMBAT_DECAY_TICKS = 300; // 15 seconds
    /**
     * Shared across all players and keyed by UUID; an entry exists only while its counter is above
     * zero.
     */
    private static final Map<UUID, Integer> COMBAT_COOLDOWNS = new HashMap<>();

    // Call this whenever a player enters combat
    public static void enterCombat(Player player) {
        if (!player.level().isClientSide()) {
            // A new hit resets the timer to the full 300 ticks rather than adding to what remains.
            COMBAT_COOLDOWNS.put(player.getUUID(), COMBAT_DECAY_TICKS);
        }
    }

    // Check if in combat
    public static boolean isInCombat(Player player) {
        // Only the server fills the map, so the client always reports not in combat.
        if (player.level().isClientSide()) return false;
        return COMBAT_COOLDOWNS.getOrDefault(player.getUUID(), 0) > 0;
    }

    // Hook into damage events
    @SubscribeEvent
    public static void onLivingDamage(LivingDamageEvent.Pre event) {
        Entity target = event.getEntity();

        // Get the attacker (could be a player, mob, projectile, etc.)
        Entity attacker = event.getSource().getEntity();

        // Check if the damaged entity is a player
        if (target instanceof ServerPlayer) {
            enterCombat((ServerPlayer) target);
        }

        // Check if the attacker is a player
        if (attacker instanceof ServerPlayer) {
            enterCombat((ServerPlayer) attacker);
        }
    }

    // Hook into player tick
    @SubscribeEvent
    public static void onPlayerTick(PlayerTickEvent.Post event) {
        Player player = event.getEntity();

        if (player.level().isClientSide()) return;

        UUID uuid = player.getUUID();
        if (COMBAT_COOLDOWNS.containsKey(uuid)) {
            int remainingTicks = COMBAT_COOLDOWNS.get(uuid);

            // Removing at 1 instead of 0 ends combat on the 300th tick after the last hit and
            // keeps stale zero entries out of the map.
            if (remainingTicks <= 1) {
                COMBAT_COOLDOWNS.remove(uuid);
            } else {
                COMBAT_COOLDOWNS.put(uuid, remainingTicks - 1);
            }
        }
    }
}
