// Stand-in for Minecraft's Mob: a living entity of some kind with its base values; no AI here.
package net.minecraft.world.entity;

import net.minecraft.world.entity.ai.attributes.AttributeMap;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.level.Level;

public abstract class Mob extends LivingEntity {
    protected Mob(EntityType<? extends Mob> type, Level level) { super(type, level); }

    // Host helper for subclasses: base values of this kind.
    protected static void base(AttributeMap map, double maxHealth, double speed) {
        map.define(Attributes.MAX_HEALTH, maxHealth);
        map.define(Attributes.MOVEMENT_SPEED, speed);
    }
}
