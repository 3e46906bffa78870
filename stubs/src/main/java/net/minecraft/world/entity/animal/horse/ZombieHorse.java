// Stand-in for Minecraft's ZombieHorse: the mob with its vanilla base attributes (no AI).
package net.minecraft.world.entity.animal.horse;


import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.ai.attributes.AttributeMap;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.level.Level;

public class ZombieHorse extends AbstractHorse {
    public ZombieHorse(EntityType<? extends ZombieHorse> type, Level level) { super(type, level); }

    @Override
    protected void defineAttributes(AttributeMap map) {
        super.defineAttributes(map);
        base(map, 15.0, 0.2);

    }

    @Override
    protected boolean ignoresPoisonAndRegen() { return true; }
}
