// Stand-in for NeoForge's DamageContainer: the damage of one hurt() call as it passes through the pipeline.
package net.neoforged.neoforge.common.damagesource;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

import net.minecraft.world.damagesource.DamageSource;
import net.neoforged.neoforge.event.entity.living.LivingShieldBlockEvent;

public class DamageContainer {
    private final Map<Reduction, List<IReductionFunction>> reductionFunctions = new EnumMap<>(Reduction.class);
    private final EnumMap<Reduction, Float> reductions = new EnumMap<>(Reduction.class);
    private final float originalDamage;
    private final DamageSource source;
    private float newDamage;
    private float blockedDamage = 0.0F;
    private float shieldDamage = 0.0F;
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

    public void addModifier(Reduction type, IReductionFunction function) {
        reductionFunctions.computeIfAbsent(type, t -> new ArrayList<>()).add(function);
    }

    public float getBlockedDamage() { return blockedDamage; }

    public float getShieldDamage() { return shieldDamage; }

    public void setPostAttackInvulnerabilityTicks(int ticks) { this.invulnerabilityTicksAfterAttack = ticks; }

    public int getPostAttackInvulnerabilityTicks() { return invulnerabilityTicksAfterAttack; }

    public float getReduction(Reduction type) { return reductions.getOrDefault(type, 0.0F); }

    // Host: a shield event's outcome takes its blocked part off the damage.
    public void setBlockedDamage(LivingShieldBlockEvent event) {
        if (event.getBlocked()) {
            this.blockedDamage = event.getBlockedDamage();
            this.shieldDamage = event.shieldDamage();
            this.newDamage -= blockedDamage;
        }
    }

    // Host: record a reduction (after modifiers) and take it off the damage.
    public void setReduction(Reduction type, float reduction) {
        float modified = reduction;
        for (IReductionFunction f : reductionFunctions.getOrDefault(type, List.of())) modified = f.modify(this, modified);
        modified = Math.max(0.0F, modified);
        reductions.put(type, modified);
        newDamage = Math.max(0.0F, newDamage - modified);
    }

    public enum Reduction {
        INVULNERABILITY,
        MOB_EFFECTS,
        ARMOR,
        ENCHANTMENTS,
        ABSORPTION
    }
}
