// Stand-in for Minecraft's Zombie: the mob with its vanilla base attributes (no AI).
package net.minecraft.world.entity.monster;


import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.ai.attributes.AttributeMap;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.level.Level;

public class Zombie extends Monster {
    public Zombie(EntityType<? extends Zombie> type, Level level) { super(type, level); }

    @Override
    protected void defineAttributes(AttributeMap map) {
        super.defineAttributes(map);
        base(map, 20.0, 0.23);
        map.define(Attributes.ATTACK_DAMAGE, 3.0);
        // Minecraft also gives zombies follow range 35 and a reinforcements chance, absent here.
        map.define(Attributes.ARMOR, 2.0);
    }

    @Override
    protected boolean ignoresPoisonAndRegen() { return true; }
}
