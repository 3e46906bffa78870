// Stand-in for Minecraft's LivingEntityRenderer: posts RenderLivingEvent.Pre, then draws the model (unless the entity is
// invisible, as to a viewer outside its team) and runs its layers.
package net.minecraft.client.renderer.entity;

import com.mojang.blaze3d.vertex.PoseStack;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.model.EntityModel;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.layers.RenderLayer;
import net.minecraft.world.entity.LivingEntity;
import net.neoforged.neoforge.client.event.RenderLivingEvent;
import net.neoforged.neoforge.common.NeoForge;

public class LivingEntityRenderer<T extends LivingEntity, M extends EntityModel<T>> extends EntityRenderer<T> implements RenderLayerParent<T, M> {
    protected M model;
    protected final List<RenderLayer<T, M>> layers = new ArrayList<>();

    public LivingEntityRenderer(EntityRenderDispatcher dispatcher, M model) {
        super(dispatcher);
        this.model = model;
    }

    @Override
    public void render(T entity, float entityYaw, float partialTick, PoseStack poseStack, MultiBufferSource bufferSource, int packedLight) {
        if (NeoForge.EVENT_BUS.post(new RenderLivingEvent.Pre<>(entity, partialTick, poseStack, bufferSource, packedLight)).isCanceled()) return;
        poseStack.pushPose();
        float limbSwing = entity.walkAnimation.position();
        float limbSwingAmount = Math.min(entity.walkAnimation.speed(), 1.0F);
        float ageInTicks = entity.tickCount + partialTick;
        float netHeadYaw = entity.yHeadRot - entity.yBodyRot;
        float headPitch = entity.getXRot();
        model.prepareMobModel(entity, limbSwing, limbSwingAmount, partialTick);
        model.setupAnim(entity, limbSwing, limbSwingAmount, ageInTicks, netHeadYaw, headPitch);
        // This records the entity through the base renderer instead of calling the model's
        // renderToBuffer.
        if (!entity.isInvisible()) super.render(entity, entityYaw, partialTick, poseStack, bufferSource, packedLight);
        if (!entity.isSpectator()) {
            for (RenderLayer<T, M> layer : layers) {
                layer.render(poseStack, bufferSource, packedLight, entity, limbSwing, limbSwingAmount, partialTick, ageInTicks, netHeadYaw, headPitch);
            }
        }
        // Unlike NeoForge's renderer, no body rotation or scaling is applied, and no
        // RenderLivingEvent.Post is posted before the pose is popped.
        poseStack.popPose();
    }

    @Override
    public M getModel() { return model; }

    public final boolean addLayer(RenderLayer<T, M> layer) { return layers.add(layer); }
}
