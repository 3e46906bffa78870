// Stand-in for Minecraft's Spider: the mob with its vanilla base attributes (no AI).
package net.minecraft.world.entity.monster;


import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.ai.attributes.AttributeMap;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.level.Level;

public class Spider extends Monster {
    public Spider(EntityType<? extends Spider> type, Level level) { super(type, level); }

    @Override
    protected void defineAttributes(AttributeMap map) {
        super.defineAttributes(map);
        base(map, 16.0, 0.3);
        map.define(Attributes.ATTACK_DAMAGE, 2.0);
    }

    @Override
    public boolean canBeAffectedByDefault(net.minecraft.world.effect.MobEffectInstance instance) {
        return !instance.is(net.minecraft.world.effect.MobEffects.POISON) && super.canBeAffectedByDefault(instance);
    }
}
