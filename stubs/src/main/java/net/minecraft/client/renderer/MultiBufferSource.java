// Stand-in for Minecraft's MultiBufferSource: the buffers entities draw into; BufferSource counts flushed batches.
package net.minecraft.client.renderer;

public interface MultiBufferSource {
    class BufferSource implements MultiBufferSource {
        private int batches;

        public void endBatch() { batches++; }

        public int batchesEnded() { return batches; }
    }
}
