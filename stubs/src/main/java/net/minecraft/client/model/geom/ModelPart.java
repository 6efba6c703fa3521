// Stand-in of Minecraft's ModelPart: offsets and rotations, own cubes and named children. It is a
// Cobblemon Bone, as Cobblemon's own mixin makes the real one. Positions are in pixels (1/16 block).
// Not final, as the mod casts parts and cubes to its accessor interfaces, which mixins add.
package net.minecraft.client.model.geom;

import java.util.List;
import java.util.Map;

import com.cobblemon.mod.common.client.render.models.blockbench.pose.Bone;
import com.cobblemon.mod.common.client.render.models.blockbench.repository.RenderContext;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.core.Direction;

import org.joml.Matrix4f;
import org.joml.Quaternionf;
import org.joml.Vector3f;

public class ModelPart implements Bone {
    public float x, y, z;
    public float xRot, yRot, zRot;
    private final List<Cube> cubes;
    private final Map<String, ModelPart> children;

    public ModelPart(List<Cube> cubes, Map<String, ModelPart> children) {
        this.cubes = cubes;
        this.children = children;
    }

    public void translateAndRotate(PoseStack stack) {
        stack.translate(x / 16.0F, y / 16.0F, z / 16.0F);
        if (xRot != 0 || yRot != 0 || zRot != 0) stack.mulPose(new Quaternionf().rotationZYX(zRot, yRot, xRot));
    }

    public void render(PoseStack stack, VertexConsumer buffer, int packedLight, int packedOverlay, int color) {
        stack.pushPose();
        translateAndRotate(stack);
        for (Cube cube : cubes) cube.compile(stack.last(), buffer, packedLight, packedOverlay, color);
        for (ModelPart child : children.values()) child.render(stack, buffer, packedLight, packedOverlay, color);
        stack.popPose();
    }

    @Override
    public void render(RenderContext context, PoseStack stack, VertexConsumer buffer, int packedLight, int packedOverlay, int color) {
        render(stack, buffer, packedLight, packedOverlay, color);
    }

    /** A box of six faces, its texture laid out as Bedrock's box UV. */
    public static class Cube {
        private final Polygon[] polygons;

        /**
         * (x, y, z) is the corner with the smallest coordinates and (dx, dy, dz) the size, in the
         * baked frame; (u, v) the box-UV origin in pixels of a texWidth x texHeight texture.
         */
        public Cube(float u, float v, float x, float y, float z, float dx, float dy, float dz, boolean mirror,
                    float texWidth, float texHeight) {
            float[] lo = {x, y, z};
            float[] hi = {x + dx, y + dy, z + dz};
            // Each face: direction, the axis its u runs along (sign: toward which end u grows), the
            // axis v runs along, and its rectangle in the box-UV layout.
            this.polygons = new Polygon[]{
                    face(Direction.DOWN, -1, 3, u + dz, v, dx, dz, lo, hi, mirror, texWidth, texHeight),
                    face(Direction.UP, -1, -3, u + dz + dx, v, dx, dz, lo, hi, mirror, texWidth, texHeight),
                    face(Direction.WEST, 3, 2, u, v + dz, dz, dy, lo, hi, mirror, texWidth, texHeight),
                    face(Direction.NORTH, -1, 2, u + dz, v + dz, dx, dy, lo, hi, mirror, texWidth, texHeight),
                    face(Direction.EAST, -3, 2, u + dz + dx, v + dz, dz, dy, lo, hi, mirror, texWidth, texHeight),
                    face(Direction.SOUTH, 1, 2, u + dz + dx + dz, v + dz, dx, dy, lo, hi, mirror, texWidth, texHeight)};
        }

        /** uAxis and vAxis are 1 (x), 2 (y) or 3 (z), negative when the coordinate falls as u or v grows. */
        private static Polygon face(Direction direction, int uAxis, int vAxis, float u0, float v0, float width,
                                    float height, float[] lo, float[] hi, boolean mirror, float texWidth, float texHeight) {
            Vector3f normal = direction.step();
            int fixed = normal.x != 0 ? 0 : normal.y != 0 ? 1 : 2;
            float fixedValue = normal.get(fixed) > 0 ? hi[fixed] : lo[fixed];
            Vertex[] vertices = new Vertex[4];
            float[][] corners = {{0, 0}, {1, 0}, {1, 1}, {0, 1}};
            for (int i = 0; i < 4; i++) {
                float s = corners[i][0], t = corners[i][1];
                float[] pos = new float[3];
                pos[fixed] = fixedValue;
                pos[Math.abs(uAxis) - 1] = along(uAxis, s, lo, hi);
                pos[Math.abs(vAxis) - 1] = along(vAxis, t, lo, hi);
                float us = mirror ? 1 - s : s;
                vertices[i] = new Vertex(new Vector3f(pos[0], pos[1], pos[2]),
                        (u0 + us * width) / texWidth, (v0 + t * height) / texHeight);
            }
            return new Polygon(vertices, normal);
        }

        private static float along(int axis, float f, float[] lo, float[] hi) {
            int i = Math.abs(axis) - 1;
            return axis > 0 ? lo[i] + f * (hi[i] - lo[i]) : hi[i] - f * (hi[i] - lo[i]);
        }

        /** Emits every polygon's vertices, positions in blocks through the pose. */
        public void compile(PoseStack.Pose pose, VertexConsumer buffer, int packedLight, int packedOverlay, int color) {
            Matrix4f matrix = pose.pose();
            for (Polygon polygon : polygons) {
                Vector3f normal = pose.transformNormal(polygon.normal, new Vector3f());
                for (Vertex vertex : polygon.vertices) {
                    Vector3f p = matrix.transformPosition(vertex.pos.x() / 16.0F, vertex.pos.y() / 16.0F,
                            vertex.pos.z() / 16.0F, new Vector3f());
                    buffer.addVertex(p.x, p.y, p.z, color, vertex.u, vertex.v, packedOverlay, packedLight,
                            normal.x, normal.y, normal.z);
                }
            }
        }
    }

    public static final class Polygon {
        public final Vertex[] vertices;
        public final Vector3f normal;

        public Polygon(Vertex[] vertices, Vector3f normal) {
            this.vertices = vertices;
            this.normal = normal;
        }
    }

    public static final class Vertex {
        public final Vector3f pos;
        public final float u;
        public final float v;

        public Vertex(Vector3f pos, float u, float v) {
            this.pos = pos;
            this.u = u;
            this.v = v;
        }
    }
}
