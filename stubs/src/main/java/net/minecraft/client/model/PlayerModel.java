// Stand-in for Minecraft's PlayerModel: a player model with wide or slim arms.
package net.minecraft.client.model;

import net.minecraft.world.entity.LivingEntity;

public class PlayerModel<T extends LivingEntity> extends EntityModel<T> {
    public final boolean slim;

    public PlayerModel(boolean slim) { this.slim = slim; }
}
