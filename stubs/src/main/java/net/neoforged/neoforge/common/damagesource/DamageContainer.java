// Stand-in for NeoForge's DamageContainer: the damage of one hurt() call as it passes through the pipeline.
package net.neoforged.neoforge.common.damagesource;

import java.util.EnumMap;

import net.minecraft.world.damagesource.DamageSource;
import net.neoforged.neoforge.event.entity.living.LivingShieldBlockEvent;

public class DamageContainer {
    private final EnumMap<Reduction, Float> reductions = new EnumMap<>(Reduction.class);
    private final float originalDamage;
    private final DamageSource source;
    private float newDamage;
    private float shieldDamage = 0.0F;
    /**
     * Fixed at 20 here; NeoForge also lets listeners change it with
     * setPostAttackInvulnerabilityTicks.
     */
    private int invulnerabilityTicksAfterAttack = 20;

    public DamageContainer(DamageSource source, float originalDamage) {
        this.source = source;
        this.originalDamage = originalDamage;
        this.newDamage = originalDamage;
    }

    public float getOriginalDamage() { return originalDamage; }

    public DamageSource getSource() { return source; }

    public void setNewDamage(float damage) { this.newDamage = damage; }

    public float getNewDamage() { return newDamage; }

    public float getShieldDamage() { return shieldDamage; }

    public int getPostAttackInvulnerabilityTicks() { return invulnerabilityTicksAfterAttack; }

    public float getReduction(Reduction type) { return reductions.getOrDefault(type, 0.0F); }

    // Host: a shield event's outcome takes its blocked part off the damage.
    public void setBlockedDamage(LivingShieldBlockEvent event) {
        if (event.getBlocked()) {
            this.shieldDamage = event.shieldDamage();
            this.newDamage -= event.getBlockedDamage();
        }
    }

    // Host: record a reduction and take it off the damage.
    public void setReduction(Reduction type, float reduction) {
        float modified = Math.max(0.0F, reduction);
        reductions.put(type, modified);
        newDamage = Math.max(0.0F, newDamage - modified);
    }

    public enum Reduction {
        INVULNERABILITY,
        MOB_EFFECTS,
        ARMOR,
        ABSORPTION
    }
}
