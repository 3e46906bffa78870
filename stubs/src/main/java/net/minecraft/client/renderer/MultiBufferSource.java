// Stand-in for Minecraft's MultiBufferSource: the buffers entities draw into; the main one records each model drawn.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.resources.ResourceLocation;

public interface MultiBufferSource {
    VertexConsumer getBuffer(RenderType renderType);

    class BufferSource implements MultiBufferSource {
        // One drawn model: its texture, ARGB colour and pose (host record, cleared each frame).
        public record Drawn(ResourceLocation texture, int color, PoseStack.Pose pose) {}

        public final List<Drawn> drawn = new ArrayList<>();

        @Override
        public VertexConsumer getBuffer(RenderType renderType) {
            return (pose, color) -> drawn.add(new Drawn(renderType.texture(), color, pose));
        }

        /**
         * Flushes nothing here; in Minecraft it draws the batched buffers.
         */
        public void endBatch() {}
    }
}
