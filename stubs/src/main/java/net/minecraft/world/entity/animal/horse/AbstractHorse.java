// Stand-in for Minecraft's AbstractHorse: base of horses (rideable animals).
package net.minecraft.world.entity.animal.horse;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.ai.attributes.AttributeMap;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.animal.Animal;
import net.minecraft.world.level.Level;

public abstract class AbstractHorse extends Animal {
    protected AbstractHorse(EntityType<? extends AbstractHorse> type, Level level) { super(type, level); }

    @Override
    protected void defineAttributes(AttributeMap map) {
        super.defineAttributes(map);
        // Minecraft also adds max health 53 and speed 0.225, which this stub omits.
        map.define(Attributes.JUMP_STRENGTH, 0.7);
        map.define(Attributes.SAFE_FALL_DISTANCE, 6.0);
        map.define(Attributes.FALL_DAMAGE_MULTIPLIER, 0.5);
    }
}
