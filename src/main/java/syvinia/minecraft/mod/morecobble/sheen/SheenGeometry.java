/*
 * Re-emits part of a Cobblemon bone model for an overlay pass, choosing the whole model, one named
 * bone, or one cube of a bone from the scope. The bone and cube walks descend the ModelPart tree
 * depth first through accessor mixins. Each level pushes its transform on the shared PoseStack and
 * pops it on every exit, so the caller's stack depth is unchanged. Cubes are written straight to
 * the VertexConsumer under the current pose.
 */
package syvinia.minecraft.mod.morecobble.sheen;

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

import syvinia.minecraft.mod.morecobble.api.SheenScope;
import syvinia.minecraft.mod.morecobble.mixin.ModelPartAccessor;
import syvinia.minecraft.mod.morecobble.mixin.ModelPartCubeAccessor;

/** Re-emits the geometry covered by a scope through the model hierarchy. */
final class SheenGeometry {
    private SheenGeometry() {}

    static void emit(Bone root, SheenScope scope, RenderContext context, PoseStack stack, VertexConsumer vc, int light,
            int overlay, int color) {
        // A scope of any other type falls through and emits nothing.
        if (scope instanceof SheenScope.WholeModel) {
            root.render(context, stack, vc, light, overlay, color);
        } else if (scope instanceof SheenScope.BonePart bone) {
            // The root is cast to ModelPart, so the bone tree must be a vanilla ModelPart
            // hierarchy; the root's own transform is applied first inside the walk.
            walkToBone((ModelPart) root, bone.boneName(), context, stack, vc, light, overlay, color);
        } else if (scope instanceof SheenScope.Cube cube) {
            walkToCube((ModelPart) root, cube, stack, vc, light, overlay, color);
        }
    }

    /** Depth-first search for the named bone, applying each ancestor's transform on the way. */
    private static boolean walkToBone(ModelPart part, String name, RenderContext context, PoseStack stack,
            VertexConsumer vc, int light, int overlay, int color) {
        stack.pushPose();
        part.translateAndRotate(stack);
        var children = childrenOf(part);
        // A direct child with the name wins at this level; otherwise children are searched in map
        // iteration order, and the first branch holding the name is rendered.
        ModelPart target = children.get(name);
        if (target != null) {
            ((Bone) target).render(context, stack, vc, light, overlay, color);
            stack.popPose();
            return true;
        }
        for (ModelPart child : children.values()) {
            if (walkToBone(child, name, context, stack, vc, light, overlay, color)) {
                stack.popPose();
                return true;
            }
        }
        // A failed search leaves the stack as it found it, because each level pops exactly what it
        // pushed.
        stack.popPose();
        return false;
    }

    /** Same walk, but renders only the selected cube of the bone once found. */
    private static boolean walkToCube(ModelPart part, SheenScope.Cube scope, PoseStack stack, VertexConsumer vc,
            int light, int overlay, int color) {
        stack.pushPose();
        part.translateAndRotate(stack);
        var children = childrenOf(part);
        ModelPart bone = children.get(scope.boneName());
        if (bone != null) {
            // The matched bone's own transform is applied inside renderCubeOfBone, on top of the
            // ancestors pushed here.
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

    private static void renderCubeOfBone(ModelPart bone, SheenScope.Cube scope, PoseStack stack, VertexConsumer vc,
            int light, int overlay, int color) {
        stack.pushPose();
        bone.translateAndRotate(stack);
        ModelPart.Cube cube = null;
        // Example: bone "head" with slot 2 and rotated set looks up child "%head%2" and emits its
        // first cube under that child's transform; unrotated takes index 2 of the bone's own cube
        // list.
        if (scope.rotated()) {
            // Rotated cubes live in a "%name%slot" child part of the bone that carries
            // their own transform.
            ModelPart sub = childrenOf(bone).get("%" + scope.boneName() + "%" + scope.slot());
            if (sub != null) {
                sub.translateAndRotate(stack);
                List<ModelPart.Cube> cubes = cubesOf(sub);
                cube = cubes.isEmpty() ? null : cubes.get(0);
            }
        } else {
            List<ModelPart.Cube> cubes = cubesOf(bone);
            // A slot at or past the cube count emits nothing.
            cube = scope.slot() < cubes.size() ? cubes.get(scope.slot()) : null;
        }
        if (cube != null) {
            emitCube(cube, stack, vc, light, overlay, color);
        }
        stack.popPose();
    }

    /** Writes every polygon of the cube with the current pose. */
    private static void emitCube(ModelPart.Cube cube, PoseStack stack, VertexConsumer vc, int light, int overlay,
            int color) {
        PoseStack.Pose pose = stack.last();
        Matrix4f matrix = pose.pose();
        Matrix3f normalMatrix = pose.normal();

        for (ModelPart.Polygon polygon : ((ModelPartCubeAccessor) cube).morecobble$polygons()) {
            // Normals go through the normal matrix so that lighting follows the bone rotations.
            Vector3f n = normalMatrix.transform(new Vector3f(polygon.normal));
            for (ModelPart.Vertex vertex : polygon.vertices) {
                // Cube vertices are in model pixels, and dividing by 16 gives block units, so x 8
                // becomes 0.5 before the pose matrix applies.
                Vector3f p =
                        matrix.transformPosition(
                                vertex.pos.x() / 16.0F,
                                vertex.pos.y() / 16.0F,
                                vertex.pos.z() / 16.0F,
                                new Vector3f());
                // Every vertex gets the same color, light and overlay, while the UVs come from the
                // cube, so the frame texture maps onto the model as the source texture does.
                vc.addVertex(
                        p.x, p.y, p.z, color, vertex.u, vertex.v, overlay, light, n.x, n.y, n.z);
            }
        }
    }

    // The model is a vanilla ModelPart hierarchy, so the traversal reads the tree through accessors.
    private static Map<String, ModelPart> childrenOf(ModelPart part) {
        return ((ModelPartAccessor) part).morecobble$children();
    }

    private static List<ModelPart.Cube> cubesOf(ModelPart part) {
        return ((ModelPartAccessor) part).morecobble$cubes();
    }
}
