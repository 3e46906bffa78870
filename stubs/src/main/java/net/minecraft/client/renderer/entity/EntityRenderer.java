// Stand-in for Minecraft's EntityRenderer: "drawing" an entity records it in the dispatcher's rendered list.
package net.minecraft.client.renderer.entity;

import com.mojang.blaze3d.vertex.PoseStack;

import java.util.Locale;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;

public class EntityRenderer<T extends Entity> {
    protected final EntityRenderDispatcher entityRenderDispatcher;

    public EntityRenderer(EntityRenderDispatcher dispatcher) { this.entityRenderDispatcher = dispatcher; }

    public void render(T entity, float entityYaw, float partialTick, PoseStack poseStack, MultiBufferSource bufferSource, int packedLight) {
        entityRenderDispatcher.record(entity, this, entityYaw, partialTick, poseStack);
    }

    public ResourceLocation getTextureLocation(T entity) {
        return ResourceLocation.withDefaultNamespace("textures/entity/" + entity.getClass().getSimpleName().toLowerCase(Locale.ROOT) + ".png");
    }
}
