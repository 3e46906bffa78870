/*
 * Draws a black, slightly enlarged copy of each entity carrying the Nullification effect just
 * before its normal render, so the entity appears with a dark outline. The pre-render handler
 * flushes pending buffers and pushes a scaled pose. It sets blending and a black shader color,
 * renders the entity once through its own renderer, then flushes and restores state. The event is
 * not canceled, so the normal render then draws over the silhouette. A static flag stops the
 * nested render from starting the handler again.
 */
package com.renvitia.morerelics.effects;

import com.renvitia.morerelics.Config;
import com.renvitia.morerelics.MoreRelics;
import com.mojang.blaze3d.platform.GlStateManager;
import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.PoseStack;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.client.Minecraft;
import net.minecraft.client.model.EntityModel;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.LivingEntityRenderer;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectCategory;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.AABB;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.RenderLivingEvent;

import org.jetbrains.annotations.NotNull;

public class Nullification extends MobEffect {
    public Nullification() {
        super(MobEffectCategory.BENEFICIAL, 0xFFFFFF);
    }
    /**
     * Shared re-entry flag; it must be set back to false after each silhouette pass, or no later
     * silhouettes are drawn.
     */
    public static boolean isRendering = false;


    @EventBusSubscriber(modid = "morerelics", value = Dist.CLIENT)
    public static class ClientEvent {
        private static final Map<ResourceLocation, ResourceLocation> cache = new ConcurrentHashMap<>();
        public static final Map<Integer, Boolean> ENTITY_EFFECT_STATUS = new ConcurrentHashMap<>();
        private static final float OUTLINE_THICKNESS = 0.06f;

        @SubscribeEvent(priority = EventPriority.HIGH)
        public static void onEntityRender(RenderLivingEvent.Pre<?, ?> event) {
            LivingEntity entity = event.getEntity();

            // Reads the rendered entity's own effects, so any entity carrying the effect is
            // outlined, not only the local player.
            if (!Config.NULLIFICATION_VISUAL_EFFECT.get() || entity.isInvisible() || !entity.hasEffect(MoreRelics.NULLIFICATION)) {
                return;
            }
            // Guards against re-entry, since rendering the entity below fires this event again
            if (isRendering) return;
            isRendering = true;

            MultiBufferSource.BufferSource immediate = Minecraft.getInstance().renderBuffers().bufferSource();
            // Flushing first keeps geometry that is already queued from being drawn with the black
            // color and blend state set below.
            immediate.endBatch();
            PoseStack poseStack = getScaledPoseStack(event, entity);

            setTransparency(1.0f);
            renderTranslucentEntity(event.getEntity(), poseStack, immediate, event.getPackedLight(), event.getPartialTick());

            // This flush draws the silhouette while that state is still active; resetting before
            // it would draw the copy in normal colors.
            immediate.endBatch();
            resetTransparency();
            // Pops the pose pushed in getScaledPoseStack, so the normal render receives the
            // event's pose stack unchanged.
            poseStack.popPose();

            isRendering = false;

        }

        @NotNull
        private static PoseStack getScaledPoseStack(RenderLivingEvent.Pre<?, ?> event, LivingEntity entity) {
            PoseStack poseStack = event.getPoseStack();
            poseStack.pushPose();

            AABB box = entity.getBoundingBox();
            double w = box.getXsize(), h = box.getYsize(), d = box.getZsize();
            // Each axis grows by 0.12 blocks in total. A 0.6-wide, 1.8-tall box scales by
            // (0.6+0.12)/0.6 = 1.2 across and about 1.067 up.
            float sx = (float) ((w + 0.12f) / w);
            float sy = (float) ((h + 0.12f) / h);
            float sz = (float) ((d + 0.12f) / d);
            poseStack.scale(sx, sy, sz);
            return poseStack;
        }

        private static void setTransparency(float alpha) {
            RenderSystem.enableBlend();
            // Depth writes are off, so the enlarged silhouette does not hide the normal entity
            // drawn inside it afterward.
            RenderSystem.depthMask(false);
            RenderSystem.blendFuncSeparate(
                    GlStateManager.SourceFactor.SRC_ALPHA, GlStateManager.DestFactor.ONE_MINUS_SRC_ALPHA,
                    GlStateManager.SourceFactor.ONE, GlStateManager.DestFactor.ZERO
            );

            // A black shader color multiplies every texture color to zero, leaving a solid
            // silhouette at the given alpha.
            RenderSystem.setShaderColor(0, 0, 0, alpha);
        }

        private static void renderTranslucentEntity(LivingEntity entity, PoseStack poseStack, MultiBufferSource buffer, int light, float partialTicks) {

            EntityRenderer<?> renderer = Minecraft.getInstance().getEntityRenderDispatcher().getRenderer(entity);

            // Only living-entity renderers are used; the unchecked cast lets render accept the
            // entity despite the wildcard types.
            if (renderer instanceof LivingEntityRenderer<?, ?> livingRenderer) {
                ((LivingEntityRenderer<LivingEntity, EntityModel<LivingEntity>>) livingRenderer).render(entity, 0, partialTicks, poseStack, buffer, light);
            }
        }

        private static void resetTransparency() {
            // Restores the defaults that setTransparency changed, so later renders are unaffected.
            RenderSystem.setShaderColor(1.0f, 1.0f, 1.0f, 1.0f);
            RenderSystem.disableBlend();
            RenderSystem.depthMask(true);
        }
    }
}
