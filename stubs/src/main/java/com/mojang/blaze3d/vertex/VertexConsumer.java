// Stand-in for Blaze3D's VertexConsumer: where a model's vertices go; here a whole model is taken at once and recorded.
package com.mojang.blaze3d.vertex;

public interface VertexConsumer {
    void addModel(PoseStack.Pose pose, int color);
}
