// Stand-in for Minecraft's Warden: the mob with its vanilla base attributes (no AI).
package net.minecraft.world.entity.monster.warden;

import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.ai.attributes.AttributeMap;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.level.Level;

public class Warden extends Monster {
    public Warden(EntityType<? extends Warden> type, Level level) { super(type, level); }

    @Override
    protected void defineAttributes(AttributeMap map) {
        super.defineAttributes(map);
        base(map, 500.0, 0.3);
        map.define(Attributes.KNOCKBACK_RESISTANCE, 1.0);
        map.define(Attributes.ATTACK_KNOCKBACK, 1.5);
        map.define(Attributes.ATTACK_DAMAGE, 30.0);
    }
}
