// Stand-in for Minecraft's Mob: a living entity that can attack (doHurtTarget) and has a target; no AI here.
package net.minecraft.world.entity;

import net.minecraft.world.entity.ai.attributes.AttributeMap;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.level.Level;

public abstract class Mob extends LivingEntity {
    private LivingEntity target;

    protected Mob(EntityType<? extends Mob> type, Level level) { super(type, level); }

    @Override
    protected void defineAttributes(AttributeMap map) {
        super.defineAttributes(map);
        map.define(Attributes.FOLLOW_RANGE, 16.0);
    }

    // Host helper for subclasses: base values of this kind.
    protected static void base(AttributeMap map, double maxHealth, double speed) {
        map.define(Attributes.MAX_HEALTH, maxHealth);
        map.define(Attributes.MOVEMENT_SPEED, speed);
    }

    public LivingEntity getTarget() { return target; }

    public void setTarget(LivingEntity target) { this.target = target; }

    // Melee hit with the attack damage attribute (mob_attack damage) and attack knockback.
    public boolean doHurtTarget(Entity target) {
        var attackDamage = getAttribute(Attributes.ATTACK_DAMAGE);
        float damage = attackDamage == null ? 0.0F : (float) attackDamage.getValue();
        boolean hurt = target.hurt(damageSources().mobAttack(this), damage);
        if (hurt) {
            float knockback = (float) getAttributeValue(Attributes.ATTACK_KNOCKBACK);
            if (knockback > 0.0F && target instanceof LivingEntity living) {
                float rad = getYRot() * (float) (Math.PI / 180.0);
                living.knockback(knockback * 0.5F, Math.sin(rad), -Math.cos(rad));
                setDeltaMovement(getDeltaMovement().multiply(0.6, 1.0, 0.6));
            }
            setLastHurtMob(target);
        }
        return hurt;
    }
}
