/*
 * Draws part of a Pokémon model into a VertexConsumer according to a ShimmerScope: the whole model
 * through Bone.render, one named bone with its subtree, or a single cube. Bone and cube scopes
 * search the part tree depth-first from the root, applying each ancestor's transform on the
 * PoseStack and matching every push with a pop so the caller's stack is left unchanged. Cubes are
 * written from their polygons directly, so one cube can be drawn without its siblings.
 * ParticleScopeLocator repeats this search to find positions.
 */
package syvinia.minecraft.mod.morecobble.shimmer;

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

import syvinia.minecraft.mod.morecobble.api.ShimmerScope;
import syvinia.minecraft.mod.morecobble.mixin.ModelPartAccessor;
import syvinia.minecraft.mod.morecobble.mixin.ModelPartCubeAccessor;

/**
 * Walks a Pokémon model's Bone tree to emit shimmer geometry for the configured scope.
 */
final class ShimmerGeometry {
    private ShimmerGeometry() {
    }

    /**
     * An unknown scope type draws nothing; light, overlay and color are passed through unchanged.
     */
    static void emit(Bone root, ShimmerScope scope, RenderContext context, PoseStack stack,
                     VertexConsumer vc, int light, int overlay, int color) {
        if (scope instanceof ShimmerScope.WholeModel) {
            root.render(context, stack, vc, light, overlay, color);
        } else if (scope instanceof ShimmerScope.BonePart bone) {
            // The root itself is never compared to the name. The first descendant match in
            // child-map iteration order is drawn.
            walkToBone((ModelPart) root, bone.boneName(), context, stack, vc, light, overlay, color);
        } else if (scope instanceof ShimmerScope.Cube cube) {
            walkToCube((ModelPart) root, cube, stack, vc, light, overlay, color);
        }
    }

    private static boolean walkToBone(ModelPart part, String name, RenderContext context, PoseStack stack,
                                      VertexConsumer vc, int light, int overlay, int color) {
        stack.pushPose();
        part.translateAndRotate(stack);
        Map<String, ModelPart> children = childrenOf(part);
        ModelPart target = children.get(name);
        if (target != null) {
            // Bone.render() applies the target's own transform, so do not pre-push it here.
            ((Bone) target).render(context, stack, vc, light, overlay, color);
            stack.popPose();
            // Returning true stops the search, so a repeated bone name is drawn only once.
            return true;
        }
        for (ModelPart child : children.values()) {
            if (walkToBone(child, name, context, stack, vc, light, overlay, color)) {
                stack.popPose();
                return true;
            }
        }
        stack.popPose();
        // False tells the parent to keep trying siblings; if nothing matches anywhere, nothing is
        // drawn.
        return false;
    }

    private static boolean walkToCube(ModelPart part, ShimmerScope.Cube scope, PoseStack stack,
                                      VertexConsumer vc, int light, int overlay, int color) {
        stack.pushPose();
        part.translateAndRotate(stack);
        Map<String, ModelPart> children = childrenOf(part);
        ModelPart bone = children.get(scope.boneName());
        if (bone != null) {
            // Draws only the selected cube, without the bone's children or other cubes.
            renderCubeOfBone(bone, scope, stack, vc, light, overlay, color);
            stack.popPose();
            return true;
        }
        for (ModelPart child : children.values()) {
            if (walkToCube(child, scope, stack, vc, light, overlay, color)) {
                stack.popPose();
                return true;
            }
        }
        stack.popPose();
        return false;
    }

    private static void renderCubeOfBone(ModelPart bone, ShimmerScope.Cube scope, PoseStack stack,
                                         VertexConsumer vc, int light, int overlay, int color) {
        stack.pushPose();
        bone.translateAndRotate(stack);
        ModelPart.Cube cube;
        if (scope.rotated()) {
            // A rotated cube lives alone in a child part named "%<bone>%<slot>".
            ModelPart sub = childrenOf(bone).get("%" + scope.boneName() + "%" + scope.slot());
            // With no such sub-part nothing is drawn, and only this method's push is popped.
            if (sub == null) {
                stack.popPose();
                return;
            }
            // The sub-part's transform carries the cube's rotation on top of the bone's transform.
            sub.translateAndRotate(stack);
            List<ModelPart.Cube> cubes = cubesOf(sub);
            cube = cubes.isEmpty() ? null : cubes.get(0);
        } else {
            // Unrotated cubes are picked by their index in the bone's own cube list.
            List<ModelPart.Cube> cubes = cubesOf(bone);
            // A slot at or past the list size draws nothing; for example, slot 3 with three cubes.
            cube = scope.slot() < cubes.size() ? cubes.get(scope.slot()) : null;
        }
        if (cube != null) {
            emitCube(cube, stack, vc, light, overlay, color);
        }
        stack.popPose();
    }

    /**
     * Emit one cube's quads from its polygons: each vertex position is scaled from pixels to model
     * units and transformed by the pose, each face normal by the normal matrix.
     */
    private static void emitCube(ModelPart.Cube cube, PoseStack stack, VertexConsumer vc, int light,
                                 int overlay, int color) {
        // Reads the top pose once, and every vertex of the cube shares it.
        PoseStack.Pose pose = stack.last();
        Matrix4f matrix = pose.pose();
        Matrix3f normalMatrix = pose.normal();
        for (ModelPart.Polygon polygon : ((ModelPartCubeAccessor) cube).morecobble$polygons()) {
            // Copies the polygon's normal before transforming it, so the stored normal is not
            // modified.
            Vector3f n = normalMatrix.transform(new Vector3f(polygon.normal));
            for (ModelPart.Vertex v : polygon.vertices) {
                Vector3f p = matrix.transformPosition(v.pos.x() / 16F, v.pos.y() / 16F,
                        v.pos.z() / 16F, new Vector3f());
                // Each vertex takes the caller's color, overlay and light, its own UV, and the
                // face's transformed normal.
                vc.addVertex(p.x, p.y, p.z, color, v.u, v.v, overlay, light, n.x, n.y, n.z);
            }
        }
    }

    /**
     * The accessor cast exposes ModelPart's child map, keyed by part name.
     */
    private static Map<String, ModelPart> childrenOf(ModelPart part) {
        return ((ModelPartAccessor) part).morecobble$children();
    }

    private static List<ModelPart.Cube> cubesOf(ModelPart part) {
        return ((ModelPartAccessor) part).morecobble$cubes();
    }
}
