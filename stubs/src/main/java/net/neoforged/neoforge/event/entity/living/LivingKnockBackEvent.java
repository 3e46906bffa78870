// Stand-in for NeoForge's LivingKnockBackEvent: fired by LivingEntity.knockback; strength and direction may change.
package net.neoforged.neoforge.event.entity.living;

import net.minecraft.world.entity.LivingEntity;
import net.neoforged.bus.api.ICancellableEvent;

public class LivingKnockBackEvent extends LivingEvent implements ICancellableEvent {
    protected float strength;
    protected double ratioX;
    protected double ratioZ;

    public LivingKnockBackEvent(LivingEntity target, float strength, double ratioX, double ratioZ) {
        super(target);
        this.strength = strength;
        this.ratioX = ratioX;
        this.ratioZ = ratioZ;
    }

    public float getStrength() { return strength; }
    public double getRatioX() { return ratioX; }
    public double getRatioZ() { return ratioZ; }
    /**
     * Only the strength can be changed in this stub; NeoForge's event also has setRatioX and
     * setRatioZ.
     */
    public void setStrength(float strength) { this.strength = strength; }
}
