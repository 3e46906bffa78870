// Stand-in for NeoForge's CriticalHitEvent: decides whether a player's attack is a critical hit and its multiplier.
package net.neoforged.neoforge.event.entity.player;

import net.minecraft.world.entity.player.Player;

public class CriticalHitEvent extends PlayerEvent {
    /**
     * NeoForge has setters; these stay fixed.
     */
    private final float dmgMultiplier;
    private final boolean isCriticalHit;

    public CriticalHitEvent(Player player, float dmgMultiplier, boolean isCriticalHit) {
        super(player);
        this.dmgMultiplier = dmgMultiplier;
        this.isCriticalHit = isCriticalHit;
    }

    public float getDamageMultiplier() { return dmgMultiplier; }

    public boolean isCriticalHit() { return isCriticalHit; }
}
