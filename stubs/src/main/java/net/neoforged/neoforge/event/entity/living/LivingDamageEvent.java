// Stand-in for NeoForge's LivingDamageEvent: Pre (damage may still be changed) and Post (damage was applied).
package net.neoforged.neoforge.event.entity.living;

import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.LivingEntity;
import net.neoforged.neoforge.common.damagesource.DamageContainer;

public abstract class LivingDamageEvent extends LivingEvent {
    protected LivingDamageEvent(LivingEntity entity) { super(entity); }

    public static class Pre extends LivingDamageEvent {
        private final DamageContainer container;

        public Pre(LivingEntity entity, DamageContainer container) {
            super(entity);
            this.container = container;
        }

        public DamageContainer getContainer() { return container; }

        public DamageSource getSource() { return container.getSource(); }

        public float getOriginalDamage() { return container.getOriginalDamage(); }

        public float getNewDamage() { return container.getNewDamage(); }

        public void setNewDamage(float damage) { container.setNewDamage(damage); }
    }

    public static class Post extends LivingDamageEvent {
        private final float originalDamage;
        private final float newDamage;
        private final DamageSource source;
        private final float blockedDamage;
        private final float shieldDamage;
        private final int postAttackInvulnerabilityTicks;
        private final java.util.EnumMap<DamageContainer.Reduction, Float> reductions;

        public Post(LivingEntity entity, DamageContainer container) {
            super(entity);
            this.originalDamage = container.getOriginalDamage();
            this.newDamage = container.getNewDamage();
            this.source = container.getSource();
            this.blockedDamage = container.getBlockedDamage();
            this.shieldDamage = container.getShieldDamage();
            this.postAttackInvulnerabilityTicks = container.getPostAttackInvulnerabilityTicks();
            this.reductions = new java.util.EnumMap<>(DamageContainer.Reduction.class);
            for (DamageContainer.Reduction r : DamageContainer.Reduction.values()) reductions.put(r, container.getReduction(r));
        }

        public float getOriginalDamage() { return originalDamage; }

        public DamageSource getSource() { return source; }

        public float getNewDamage() { return newDamage; }

        public float getBlockedDamage() { return blockedDamage; }

        public float getShieldDamage() { return shieldDamage; }

        public int getPostAttackInvulnerabilityTicks() { return postAttackInvulnerabilityTicks; }

        public float getReduction(DamageContainer.Reduction type) { return reductions.get(type); }
    }
}
