// Stand-in for Minecraft's IronGolem: the mob with its vanilla base attributes (no AI).
package net.minecraft.world.entity.animal;


import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.ai.attributes.AttributeMap;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.level.Level;

public class IronGolem extends AbstractGolem {
    public IronGolem(EntityType<? extends IronGolem> type, Level level) { super(type, level); }

    @Override
    protected void defineAttributes(AttributeMap map) {
        super.defineAttributes(map);
        base(map, 100.0, 0.25);
        map.define(Attributes.KNOCKBACK_RESISTANCE, 1.0);
        // Minecraft also gives iron golems step height 1.0, an attribute absent here.
        map.define(Attributes.ATTACK_DAMAGE, 15.0);
    }
}
