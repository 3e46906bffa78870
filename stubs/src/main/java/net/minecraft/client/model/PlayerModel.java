// Stand-in for Minecraft's PlayerModel: the model of a player.
package net.minecraft.client.model;

import net.minecraft.world.entity.LivingEntity;

/**
 * Extends EntityModel directly. Minecraft's goes through HumanoidModel.
 */
public class PlayerModel<T extends LivingEntity> extends EntityModel<T> {
}
