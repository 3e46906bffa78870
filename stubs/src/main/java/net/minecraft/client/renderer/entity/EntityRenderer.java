// Stand-in for Minecraft's EntityRenderer: "drawing" an entity records it in the dispatcher's rendered list.
package net.minecraft.client.renderer.entity;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.world.entity.Entity;

public class EntityRenderer<T extends Entity> {
    protected final EntityRenderDispatcher entityRenderDispatcher;

    public EntityRenderer(EntityRenderDispatcher dispatcher) { this.entityRenderDispatcher = dispatcher; }

    public void render(T entity, float entityYaw, float partialTick, PoseStack poseStack, MultiBufferSource bufferSource, int packedLight) {
        entityRenderDispatcher.record(entity, poseStack);
    }
}
