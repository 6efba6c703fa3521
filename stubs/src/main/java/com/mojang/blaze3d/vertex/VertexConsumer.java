// Stand-in of Minecraft's VertexConsumer: one whole vertex per call.
package com.mojang.blaze3d.vertex;

public interface VertexConsumer {
    void addVertex(float x, float y, float z, int color, float u, float v, int packedOverlay, int packedLight,
                   float normalX, float normalY, float normalZ);
}
