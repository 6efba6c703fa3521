// Stand-in of Minecraft's BufferBuilder: it keeps the vertices added, in order.
package com.mojang.blaze3d.vertex;

import java.util.ArrayList;
import java.util.List;

public class BufferBuilder implements VertexConsumer {
    public record Vertex(float x, float y, float z, int color, float u, float v, int overlay, int light,
                         float normalX, float normalY, float normalZ) {}

    /**
     * Whole vertices are kept as records, in call order. Minecraft's BufferBuilder instead packs
     * them into bytes laid out by a vertex format and mode.
     */
    private final List<Vertex> vertices = new ArrayList<>();

    @Override
    public void addVertex(float x, float y, float z, int color, float u, float v, int packedOverlay, int packedLight,
                          float normalX, float normalY, float normalZ) {
        vertices.add(new Vertex(x, y, z, color, u, v, packedOverlay, packedLight, normalX, normalY, normalZ));
    }

    public List<Vertex> vertices() {
        return vertices;
    }
}
