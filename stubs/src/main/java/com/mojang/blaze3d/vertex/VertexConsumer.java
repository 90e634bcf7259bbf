// Stand-in for blaze3d's VertexConsumer (not the real game): a marker; line boxes are recorded by LevelRenderer.
package com.mojang.blaze3d.vertex;

public interface VertexConsumer {
}
