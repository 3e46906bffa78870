// Stand-in for NeoForge's MobEffectEvent: Applicable (may deny).
package net.neoforged.neoforge.event.entity.living;

import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.LivingEntity;

public abstract class MobEffectEvent extends LivingEvent {
    protected final MobEffectInstance effectInstance;

    protected MobEffectEvent(LivingEntity living, MobEffectInstance effectInstance) {
        super(living);
        this.effectInstance = effectInstance;
    }

    public MobEffectInstance getEffectInstance() { return effectInstance; }

    // Fired before an effect is applied; DO_NOT_APPLY keeps it off, APPLY forces it.
    public static class Applicable extends MobEffectEvent {
        private Result result = Result.DEFAULT;

        public Applicable(LivingEntity living, MobEffectInstance instance) {
            super(living, instance);
        }

        /**
         * The stored result can be set but not read back here, unlike NeoForge, which also offers
         * getResult.
         */
        public void setResult(Result result) { this.result = result; }

        public boolean getApplicationResult() {
            if (result == Result.APPLY) return true;
            return result == Result.DEFAULT && getEntity().canBeAffectedByDefault(effectInstance);
        }

        public enum Result { APPLY, DEFAULT, DO_NOT_APPLY }
    }
}
