// Stand-in for Minecraft's MultiBufferSource (not the real game): buffers are markers; LevelRenderer records what is drawn.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.vertex.VertexConsumer;

public interface MultiBufferSource {
    VertexConsumer getBuffer(RenderType type);

    class BufferSource implements MultiBufferSource {
        private final VertexConsumer consumer = new VertexConsumer() {};

        @Override
        public VertexConsumer getBuffer(RenderType type) { return consumer; }

        public void endBatch(RenderType type) {}
    }
}
