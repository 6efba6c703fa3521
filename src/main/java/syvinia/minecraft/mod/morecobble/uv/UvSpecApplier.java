/*
 * Patches texture coordinates inside a baked ModelPart tree, using the specs and texture size
 * produced by UvSpecReader. Each spec first finds its bone by name, then its cube through the
 * rotated child part or the plain cube index. It then either interpolates per-face pixel
 * rectangles across each polygon using FACE_BASIS, or adds one fractional offset to every vertex.
 * Specs whose bone or cube cannot be found are skipped. Vertex objects are replaced inside the
 * polygon arrays while positions are reused, and each patched cube is marked overridden.
 */
package syvinia.minecraft.mod.morecobble.uv;

import java.util.EnumMap;
import java.util.List;
import java.util.Map;

import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.core.Direction;

import org.joml.Vector3f;

import syvinia.minecraft.mod.morecobble.mixin.ModelPartAccessor;
import syvinia.minecraft.mod.morecobble.mixin.ModelPartCubeAccessor;

/**
 * 在 bakeRoot 烤好的 ModelPart 层级里，按 {@link CubeUvSpec} 给对应 cube 的顶点 UV 原地改写。
 *
 * <p>per-face：把每个 polygon 的每个顶点 UV 按它所朝的方向插值到像素矩形
 * {@code uv_min..uv_min + uv_size} 内。
 * boxFrac：在已烤出的 box-UV 上给所有顶点加同一小数偏移。
 */
final class UvSpecApplier {
    private UvSpecApplier() {
    }

    /**
     * 每个 MC Direction 的 (s,t) 坐标轴（3 分量，配顶点 pos）。顶点在 s/t 上的相对位置决定插值比例：
     * <pre>
     * EAST  (+x): s=+z t=+y   WEST  (-x): s=-z t=+y
     * NORTH (-z): s=+x t=+y   SOUTH (+z): s=-x t=+y
     * UP    (+y): s=+x t=+z   DOWN  (-y): s=+x t=-z
     * </pre>
     */
    private static final Map<Direction, float[][]> FACE_BASIS = new EnumMap<>(Direction.class);

    static {
        // Each row is dotted with a vertex position to get that vertex's s or t coordinate on the
        // face. For example, on EAST the vertex (1, 2, 3) gives s=3 and t=2.
        FACE_BASIS.put(Direction.EAST, new float[][]{{0, 0, +1}, {0, +1, 0}});
        FACE_BASIS.put(Direction.WEST, new float[][]{{0, 0, -1}, {0, +1, 0}});
        FACE_BASIS.put(Direction.NORTH, new float[][]{{+1, 0, 0}, {0, +1, 0}});
        FACE_BASIS.put(Direction.SOUTH, new float[][]{{-1, 0, 0}, {0, +1, 0}});
        FACE_BASIS.put(Direction.UP, new float[][]{{+1, 0, 0}, {0, 0, +1}});
        FACE_BASIS.put(Direction.DOWN, new float[][]{{+1, 0, 0}, {0, 0, -1}});
    }

    /** 烤后调：按 spec 改写 cube 顶点 UV（per-face 或 boxFrac）。 */
    static void apply(ModelPart root, List<CubeUvSpec> specs, float textureWidth, float textureHeight) {
        for (CubeUvSpec spec : specs) {
            // A missing bone or cube silently skips the spec, leaving the baked UVs in place.
            ModelPart bonePart = findByName(root, spec.boneName);
            if (bonePart == null) continue;
            ModelPart.Cube cube = locateCube(bonePart, spec);
            if (cube == null) continue;
            if (spec.perFace != null) {
                rewriteFaces(cube, spec, textureWidth, textureHeight);
                markOverridden(cube);
            } else if (spec.boxFrac) {
                // The fractional pixel offset is divided by the texture size to get a normalised
                // delta. For example, fracU 0.5 on a 64-wide texture gives du 0.0078125.
                shiftBoxUv(cube, spec.fracU / textureWidth, spec.fracV / textureHeight);
                markOverridden(cube);
            }
        }
    }

    /** rotated→{@code %name%N} 子 part 的 cube；普通→父 bone cubes[N]。 */
    private static ModelPart.Cube locateCube(ModelPart bone, CubeUvSpec spec) {
        if (spec.rotated) {
            // A rotated cube lives in a child part named %bone%slot under its bone, and only that
            // child's first cube is used.
            ModelPart rotatedPart = ((ModelPartAccessor) (Object) bone).morecobble$children()
                .get("%" + spec.boneName + "%" + spec.slot);
            if (rotatedPart == null) return null;
            List<ModelPart.Cube> cubes = ((ModelPartAccessor) (Object) rotatedPart).morecobble$cubes();
            return cubes.isEmpty() ? null : cubes.get(0);
        }
        List<ModelPart.Cube> cubes = ((ModelPartAccessor) (Object) bone).morecobble$cubes();
        // A slot past the end of the cube list yields null, and the spec is skipped.
        return spec.slot < cubes.size() ? cubes.get(spec.slot) : null;
    }

    private static void rewriteFaces(ModelPart.Cube cube, CubeUvSpec spec, float textureWidth, float textureHeight) {
        for (ModelPart.Polygon polygon : ((ModelPartCubeAccessor) (Object) cube).morecobble$polygons()) {
            // The face is chosen from the polygon normal's nearest axis. The reader's
            // key-to-Direction mapping has to agree with this for each rectangle to land on the
            // intended face.
            Direction direction = Direction.getNearest(polygon.normal.x(), polygon.normal.y(), polygon.normal.z());
            // spec 未给该面时保留原 UV
            float[] uvRect = spec.perFace.get(direction);
            float[][] basis = FACE_BASIS.get(direction);
            if (uvRect == null || basis == null) continue;

            ModelPart.Vertex[] vertices = polygon.vertices;
            int vertexCount = vertices.length;
            // 每顶点的 (s,t) + 该面 bbox
            float[] sCoords = new float[vertexCount];
            float[] tCoords = new float[vertexCount];
            // Bounding box of the face in its own s/t plane, used to turn each vertex into a 0..1
            // fraction.
            float sMin = Float.MAX_VALUE, sMax = -Float.MAX_VALUE;
            float tMin = Float.MAX_VALUE, tMax = -Float.MAX_VALUE;
            for (int i = 0; i < vertexCount; i++) {
                Vector3f p = vertices[i].pos;
                sCoords[i] = p.x() * basis[0][0] + p.y() * basis[0][1] + p.z() * basis[0][2];
                tCoords[i] = p.x() * basis[1][0] + p.y() * basis[1][1] + p.z() * basis[1][2];
                sMin = Math.min(sMin, sCoords[i]);
                sMax = Math.max(sMax, sCoords[i]);
                tMin = Math.min(tMin, tCoords[i]);
                tMax = Math.max(tMax, tCoords[i]);
            }
            float sRange = sMax - sMin;
            float tRange = tMax - tMin;
            // 像素矩形：u = u0 + fracU*(u1-u0) 落在 [u0,u1]，v 同理
            float u0 = uvRect[0];
            float v0 = uvRect[1];
            float u1 = uvRect[2];
            float v1 = uvRect[3];

            for (int i = 0; i < vertexCount; i++) {
                // A zero-width extent gives fraction 0, so every vertex takes u0 or v0. Worked
                // example: NORTH face with x from -1 to 1, rect {0,0,8,4}, texture 64x32. Vertex
                // x=1 gives fracU 1 and u=8/64=0.125. Vertex y at tMin gives fracV 0 and v=0/32=0.
                float fracU = sRange > 1e-5f ? (sCoords[i] - sMin) / sRange : 0f;
                float fracV = tRange > 1e-5f ? (tCoords[i] - tMin) / tRange : 0f;
                float u = (u0 + fracU * (u1 - u0)) / textureWidth;
                float v = (v0 + fracV * (v1 - v0)) / textureHeight;
                // 原地替换顶点，位置复用
                vertices[i] = new ModelPart.Vertex(vertices[i].pos, u, v);
            }
        }
    }

    /** 给 cube 打上 UV 已改写的标记。 */
    private static void markOverridden(ModelPart.Cube cube) {
        ((UvOverriddenCube) (Object) cube).morecobble$markUvOverridden();
    }

    /** boxFrac：给每个顶点的已烤 UV 加同一 (du,dv)。 */
    private static void shiftBoxUv(ModelPart.Cube cube, float du, float dv) {
        for (ModelPart.Polygon polygon : ((ModelPartCubeAccessor) (Object) cube).morecobble$polygons()) {
            ModelPart.Vertex[] vertices = polygon.vertices;
            for (int i = 0; i < vertices.length; i++) {
                ModelPart.Vertex old = vertices[i];
                // Every vertex of every polygon moves by the same delta, keeping the baked box-UV
                // layout. For example, du 0.0078125 turns u 0.25 into 0.2578125.
                vertices[i] = new ModelPart.Vertex(old.pos, old.u + du, old.v + dv);
            }
        }
    }

    /** 递归按名找子 part。 */
    private static ModelPart findByName(ModelPart part, String name) {
        // At each level a direct child wins. Otherwise the first match found depth-first, in the
        // children map's iteration order, is returned. The part passed in is never matched by its
        // own name.
        Map<String, ModelPart> children = ((ModelPartAccessor) (Object) part).morecobble$children();
        ModelPart direct = children.get(name);
        if (direct != null) return direct;
        for (ModelPart child : children.values()) {
            ModelPart found = findByName(child, name);
            if (found != null) return found;
        }
        return null;
    }
}
