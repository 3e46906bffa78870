/*
 * A Mixin accessor that exposes WalkAnimationState's speedOld and position fields for both reading
 * and writing. Callers can then overwrite an entity's walk-animation state directly.
 */
package com.renvitia.morerelics.mixin;

import net.minecraft.world.entity.WalkAnimationState;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

@Mixin(WalkAnimationState.class)
public interface WalkAnimationStateAccessor {

    @Accessor("speedOld")
    float getSpeedOld();

    @Accessor("speedOld")
    void setSpeedOld(float speedOld);

    @Accessor("position")
    float getPosition();

    @Accessor("position")
    void setPosition(float position);
}
