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

        public DamageSource getSource() { return container.getSource(); }

        public float getNewDamage() { return container.getNewDamage(); }

        public void setNewDamage(float damage) { container.setNewDamage(damage); }
    }

    public static class Post extends LivingDamageEvent {
        /**
         * Post keeps only the damage source here; NeoForge's Post event also reports the damage
         * amounts, such as getNewDamage.
         */
        private final DamageSource source;

        public Post(LivingEntity entity, DamageContainer container) {
            super(entity);
            this.source = container.getSource();
        }

        public DamageSource getSource() { return source; }
    }
}
