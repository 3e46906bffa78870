// Stand-in for NeoForge's MobEffectEvent: Applicable (may deny), Added, Remove (cancelable) and Expired.
package net.neoforged.neoforge.event.entity.living;

import net.minecraft.core.Holder;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.neoforged.bus.api.ICancellableEvent;

public abstract class MobEffectEvent extends LivingEvent {
    protected final MobEffectInstance effectInstance;

    protected MobEffectEvent(LivingEntity living, MobEffectInstance effectInstance) {
        super(living);
        this.effectInstance = effectInstance;
    }

    public MobEffectInstance getEffectInstance() { return effectInstance; }

    // Fired when an effect is removed through removeEffect; cancel to keep it.
    public static class Remove extends MobEffectEvent implements ICancellableEvent {
        private final Holder<MobEffect> effect;

        public Remove(LivingEntity living, Holder<MobEffect> effect) {
            super(living, living.getEffect(effect));
            this.effect = effect;
        }

        public Remove(LivingEntity living, MobEffectInstance instance) {
            super(living, instance);
            this.effect = instance.getEffect();
        }

        public Holder<MobEffect> getEffect() { return effect; }
    }

    // Fired before an effect is applied; DO_NOT_APPLY keeps it off, APPLY forces it.
    public static class Applicable extends MobEffectEvent {
        private final Entity source;
        private Result result = Result.DEFAULT;

        public Applicable(LivingEntity living, MobEffectInstance instance, Entity source) {
            super(living, instance);
            this.source = source;
        }

        public Entity getEffectSource() { return source; }

        public void setResult(Result result) { this.result = result; }

        public Result getResult() { return result; }

        public boolean getApplicationResult() {
            if (result == Result.APPLY) return true;
            return result == Result.DEFAULT && getEntity().canBeAffectedByDefault(effectInstance);
        }

        public enum Result { APPLY, DEFAULT, DO_NOT_APPLY }
    }

    // Fired when an effect is added or updated on the entity.
    public static class Added extends MobEffectEvent {
        private final MobEffectInstance oldEffectInstance;
        private final Entity source;

        public Added(LivingEntity living, MobEffectInstance oldEffectInstance, MobEffectInstance newEffectInstance, Entity source) {
            super(living, newEffectInstance);
            this.oldEffectInstance = oldEffectInstance;
            this.source = source;
        }

        public MobEffectInstance getOldEffectInstance() { return oldEffectInstance; }

        public Entity getEffectSource() { return source; }
    }

    // Fired when an effect runs out; cancel to keep it.
    public static class Expired extends MobEffectEvent implements ICancellableEvent {
        public Expired(LivingEntity living, MobEffectInstance instance) { super(living, instance); }
    }
}
