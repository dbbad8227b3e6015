// Stand-in for Minecraft 1.21.1's MultiBufferSource: every buffer drops its vertices.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.vertex.VertexConsumer;

public interface MultiBufferSource {
    VertexConsumer getBuffer(RenderType renderType);

    class BufferSource implements MultiBufferSource {
        @Override
        public VertexConsumer getBuffer(RenderType renderType) {
            return VertexConsumer.NONE;
        }

        /**
         * Empty here, where Minecraft draws the batched buffers.
         */
        public void endBatch() {}

        public void endBatch(RenderType renderType) {}

        public void endLastBatch() {}
    }
}
