/*
 * Keeps a short history of player snapshots in memory, keyed by UUID and newest first. The
 * renderer records one snapshot per client tick, so the deque holds a player's last three ticks.
 */
package com.renvitia.morerelics.render;

import java.util.ArrayDeque;
import java.util.Deque;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.world.entity.player.Player;

public class AfterImageTracker {
    private static final int MAX_STATES = 3; // The 3 "after" images
    private static final Map<UUID, Deque<PlayerAfterImageState>> STATES = new HashMap<>();

    public static void record(Player player) {
        // Creates the deque on a player's first record. Later calls reuse it, even after clear has
        // emptied it.
        STATES.computeIfAbsent(player.getUUID(), id -> new ArrayDeque<>());
        Deque<PlayerAfterImageState> deque = STATES.get(player.getUUID());

        deque.addFirst(new PlayerAfterImageState(
            player.position(),
            player.getYRot(),       
            player.yBodyRot,        
            player.getYHeadRot(),   
            player.getXRot(),       
            player.walkAnimation.position(), 
            player.walkAnimation.speed()     
        ));

        // Caps the history at MAX_STATES by dropping the oldest entries from the tail.
        while (deque.size() > MAX_STATES) {
            deque.removeLast();
        }
    }

    public static void clear(Player player) {
        if (player != null) {
            Deque<PlayerAfterImageState> deque = STATES.get(player.getUUID());
            // The map entry stays and is only emptied, so get then returns an empty deque.
            if (deque != null) deque.clear();
        }
    }

    public static Deque<PlayerAfterImageState> get(Player player) {
        // An unknown player gets a new empty deque, which is not stored in the map.
        return STATES.getOrDefault(player.getUUID(), new ArrayDeque<>());
    }
}
