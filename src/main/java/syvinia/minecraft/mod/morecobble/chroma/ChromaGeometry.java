package syvinia.minecraft.mod.morecobble.chroma;

import com.cobblemon.mod.common.client.render.models.blockbench.pose.Bone;
import com.cobblemon.mod.common.client.render.models.blockbench.repository.RenderContext;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import java.util.List;
import java.util.Map;

import net.minecraft.client.model.geom.ModelPart;

import org.joml.Matrix3f;
import org.joml.Matrix4f;
import org.joml.Vector3f;

import syvinia.minecraft.mod.morecobble.api.ChromaScope;
import syvinia.minecraft.mod.morecobble.mixin.ModelPartAccessor;
import syvinia.minecraft.mod.morecobble.mixin.ModelPartCubeAccessor;

/**
 * Emits the band's selected sub-mesh in one specific colour: a whole {@link Bone} render for the
 * coarse scopes, and an explicit child {@link #walkToCube traversal} for a single cube.
 *
 * <p>Scope semantics:
 * <ul>
 *   <li>{@link ChromaScope.WholeModel WholeModel} – the whole model from the root bone.</li>
 *   <li>{@link ChromaScope.BonePart BonePart(bone)} – that bone PLUS its entire subtree.</li>
 *   <li>{@link ChromaScope.Cube Cube(bone, n, false)} – cube {@code n} of the bone.</li>
 *   <li>{@link ChromaScope.Cube Cube(bone, n, true)} – the first cube of the bone's {@code %bone%n} child.</li>
 * </ul>
 */
final class ChromaGeometry {

    private ChromaGeometry() {}

    /**
     * Emits the mesh for {@code scope} onto {@code vc}, rendered in {@code color} (ARGB).
     */
    static void emit(Bone root, ChromaScope scope, RenderContext ctx, PoseStack poseStack, VertexConsumer vc,
                     int light, int overlay, int color) {
        if (scope instanceof ChromaScope.WholeModel) {
            root.render(ctx, poseStack, vc, light, overlay, color);
        } else if (scope instanceof ChromaScope.BonePart bone) {
            // The root itself is never matched by name; the search only matches its descendants,
            // and the cast assumes the root bone is a ModelPart.
            walkToBone((ModelPart) root, bone.boneName(), ctx, poseStack, vc, light, overlay, color);
        } else if (scope instanceof ChromaScope.Cube cube) {
            walkToCube((ModelPart) root, cube, poseStack, vc, light, overlay, color);
        }
    }

    /** Walks the tree to the named bone and renders its whole subtree. */
    private static boolean walkToBone(ModelPart part, String name, RenderContext ctx, PoseStack poseStack,
                                      VertexConsumer vc, int light, int overlay, int color) {
        // Each level pushes its own transform and pops it on every return path, so the stack is
        // balanced whether or not the bone is found, and the target renders with all ancestor
        // transforms applied.
        poseStack.pushPose();
        part.translateAndRotate(poseStack);
        Map<String, ModelPart> children = childrenOf(part);
        // Direct children are checked before descending. Only the first match is drawn, so a
        // same-named bone elsewhere in the tree is never drawn.
        ModelPart target = children.get(name);
        if (target != null) {
            ((Bone) target).render(ctx, poseStack, vc, light, overlay, color);
            poseStack.popPose();
            return true;
        }
        // Depth-first in map iteration order, stopping at the first subtree that reports a hit.
        for (ModelPart child : children.values()) {
            if (walkToBone(child, name, ctx, poseStack, vc, light, overlay, color)) {
                poseStack.popPose();
                return true;
            }
        }
        poseStack.popPose();
        return false;
    }

    /** Walks the tree to the named bone and renders the selected cube of it. */
    private static boolean walkToCube(ModelPart part, ChromaScope.Cube scope, PoseStack poseStack,
                                      VertexConsumer vc, int light, int overlay, int color) {
        poseStack.pushPose();
        part.translateAndRotate(poseStack);
        Map<String, ModelPart> children = childrenOf(part);
        ModelPart bone = children.get(scope.boneName());
        if (bone != null) {
            // Only the ancestors' transforms are on the stack here; renderCubeOfBone applies the
            // bone's own.
            renderCubeOfBone(bone, scope, poseStack, vc, light, overlay, color);
            poseStack.popPose();
            return true;
        }
        for (ModelPart child : children.values()) {
            if (walkToCube(child, scope, poseStack, vc, light, overlay, color)) {
                poseStack.popPose();
                return true;
            }
        }
        poseStack.popPose();
        return false;
    }

    /** Applies the bone's (and, for rotated cubes, the sub-part's) transform and emits the selected cube. */
    private static void renderCubeOfBone(ModelPart bone, ChromaScope.Cube scope, PoseStack poseStack,
                                         VertexConsumer vc, int light, int overlay, int color) {
        poseStack.pushPose();
        bone.translateAndRotate(poseStack);
        ModelPart.Cube cube;
        if (scope.rotated()) {
            // A rotated cube lives in a child named after the bone and slot. For example, bone
            // "head" with slot 2 looks up "%head%2", and only that child's first cube is drawn.
            ModelPart sub = childrenOf(bone).get("%" + scope.boneName() + "%" + scope.slot());
            if (sub == null) {
                // A missing sub-part draws nothing, but the pose is still popped so the stack
                // stays balanced.
                poseStack.popPose();
                return;
            }
            sub.translateAndRotate(poseStack);
            List<ModelPart.Cube> cubes = cubesOf(sub);
            cube = cubes.isEmpty() ? null : cubes.get(0);
        } else {
            List<ModelPart.Cube> cubes = cubesOf(bone);
            // A slot past the end of the cube list draws nothing rather than failing.
            cube = scope.slot() < cubes.size() ? cubes.get(scope.slot()) : null;
        }
        if (cube != null) {
            emitCube(cube, poseStack, vc, light, overlay, color);
        }
        poseStack.popPose();
    }

    /** Direct quad emission of one cube, ending in {@code addVertex}. */
    private static void emitCube(ModelPart.Cube cube, PoseStack poseStack, VertexConsumer vc,
                                 int light, int overlay, int color) {
        PoseStack.Pose pose = poseStack.last();
        Matrix4f matrix = pose.pose();
        Matrix3f normalMatrix = pose.normal();
        for (ModelPart.Polygon polygon : ((ModelPartCubeAccessor) cube).morecobble$polygons()) {
            // The polygon normal is copied before transforming, so the cube's stored normal is
            // left unchanged.
            Vector3f n = normalMatrix.transform(new Vector3f(polygon.normal));
            for (ModelPart.Vertex vertex : polygon.vertices) {
                // Vertex positions are in model pixels, and dividing by 16 gives block units, e.g.
                // 8 → 0.5.
                Vector3f p = matrix.transformPosition(vertex.pos.x() / 16.0f, vertex.pos.y() / 16.0f,
                        vertex.pos.z() / 16.0f, new Vector3f());
                // The cube's own UVs are reused, so the recoloured texture must keep the source
                // texture's layout.
                vc.addVertex(p.x, p.y, p.z, color, vertex.u, vertex.v, overlay, light, n.x, n.y, n.z);
            }
        }
    }

    private static Map<String, ModelPart> childrenOf(ModelPart part) { return ((ModelPartAccessor) part).morecobble$children(); }

    private static List<ModelPart.Cube> cubesOf(ModelPart part) { return ((ModelPartAccessor) part).morecobble$cubes(); }
}
