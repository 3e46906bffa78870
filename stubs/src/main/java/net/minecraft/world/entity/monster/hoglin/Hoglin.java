// Stand-in for Minecraft's Hoglin: the mob with its vanilla base attributes (no AI).
package net.minecraft.world.entity.monster.hoglin;

import net.minecraft.world.entity.animal.Animal;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.ai.attributes.AttributeMap;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.level.Level;

public class Hoglin extends Animal implements HoglinBase {
    public Hoglin(EntityType<? extends Hoglin> type, Level level) { super(type, level); }

    @Override
    protected void defineAttributes(AttributeMap map) {
        super.defineAttributes(map);
        base(map, 40.0, 0.3);
        map.define(Attributes.KNOCKBACK_RESISTANCE, 0.6);
        map.define(Attributes.ATTACK_KNOCKBACK, 1.0);
        map.define(Attributes.ATTACK_DAMAGE, 6.0);
    }

    @Override
    public int getAttackAnimationRemainingTicks() { return 0; }
}
