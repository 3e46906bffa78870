/*
 * One tick's snapshot of a player's position, rotations and limb swing.
 */
package com.renvitia.morerelics.render;

import net.minecraft.world.phys.Vec3;

public record PlayerAfterImageState(
    Vec3 position,
    float yRot,
    float yBodyRot,
    float yHeadRot,
    float xRot,
    float limbSwing,
    float limbSwingAmount
) {}
