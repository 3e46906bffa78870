// Stand-in for Minecraft's EntityRenderDispatcher: picks a renderer per entity and records every entity drawn.
package net.minecraft.client.renderer.entity;

import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.PoseStack;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.client.model.EntityModel;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.player.PlayerRenderer;
import net.minecraft.client.resources.PlayerSkin;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;

public class EntityRenderDispatcher {
    // One drawn entity: the pose it was drawn with and the render state at that moment.
    public record Rendered(Entity entity, PoseStack.Pose pose, float[] shaderColor, boolean blend, boolean depthMask) {}

    public final List<Rendered> rendered = new ArrayList<>();
    private final Map<Class<?>, EntityRenderer<?>> renderers = new HashMap<>();
    private final PlayerRenderer playerRenderer = new PlayerRenderer(this);

    /**
     * Only the wide model has a renderer here, while Minecraft also maps the slim model to its own
     * player renderer.
     */
    public Map<PlayerSkin.Model, EntityRenderer<? extends Player>> getSkinMap() { return Map.of(PlayerSkin.Model.WIDE, playerRenderer); }

    @SuppressWarnings("unchecked")
    public <T extends Entity> EntityRenderer<? super T> getRenderer(T entity) {
        if (entity instanceof AbstractClientPlayer) return (EntityRenderer<? super T>) playerRenderer;
        // Classes with no renderer get a generic one, made on demand, where Minecraft looks
        // renderers up by entity type.
        return (EntityRenderer<? super T>) renderers.computeIfAbsent(entity.getClass(), c ->
                entity instanceof LivingEntity ? new LivingEntityRenderer<LivingEntity, EntityModel<LivingEntity>>(this, new EntityModel<>()) : new EntityRenderer<>(this));
    }

    public <E extends Entity> void render(E entity, double x, double y, double z, float yRot, float partialTick, PoseStack poseStack, MultiBufferSource bufferSource, int packedLight) {
        EntityRenderer<? super E> renderer = getRenderer(entity);
        poseStack.pushPose();
        poseStack.translate(x, y, z);
        renderer.render(entity, yRot, partialTick, poseStack, bufferSource, packedLight);
        poseStack.popPose();
    }

    void record(Entity entity, PoseStack poseStack) {
        rendered.add(new Rendered(entity, poseStack.last(), RenderSystem.getShaderColor(),
                RenderSystem.isBlendEnabled(), RenderSystem.isDepthMaskEnabled()));
    }
}
