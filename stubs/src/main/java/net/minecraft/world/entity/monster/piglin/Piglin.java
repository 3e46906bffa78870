// Stand-in for Minecraft's Piglin: the mob with its vanilla base attributes (no AI).
package net.minecraft.world.entity.monster.piglin;


import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.ai.attributes.AttributeMap;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.level.Level;

public class Piglin extends AbstractPiglin {
    public Piglin(EntityType<? extends Piglin> type, Level level) { super(type, level); }

    @Override
    protected void defineAttributes(AttributeMap map) {
        super.defineAttributes(map);
        base(map, 16.0, 0.35);
        map.define(Attributes.ATTACK_DAMAGE, 5.0);
    }
}
