// Stand-in for NeoForge's SweepAttackEvent: decides whether a player's attack sweeps.
package net.neoforged.neoforge.event.entity.player;

import net.minecraft.world.entity.player.Player;
import net.neoforged.bus.api.ICancellableEvent;

public class SweepAttackEvent extends PlayerEvent implements ICancellableEvent {
    private final boolean isSweeping;

    public SweepAttackEvent(Player player, boolean isSweeping) {
        super(player);
        this.isSweeping = isSweeping;
    }

    public boolean isSweeping() { return isSweeping; }
}
