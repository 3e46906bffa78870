// Stand-in for Minecraft's MultiBufferSource: the buffers entities draw into (nothing is drawn here).
package net.minecraft.client.renderer;

public interface MultiBufferSource {
    class BufferSource implements MultiBufferSource {
        public void endBatch() {}
    }
}
