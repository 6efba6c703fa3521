/*
 * Resolves a ParticleScope to a camera-relative point by replaying the model's part transforms on
 * the caller's PoseStack. A whole-model scope reads the current pose translation. Bone and cube
 * scopes search the part tree depth-first, applying each ancestor's transform so the matrix at the
 * target matches the one used for drawing. Every path pops what it pushed, leaving the stack as it
 * came in, and null means the scope was not found.
 */
package syvinia.minecraft.mod.morecobble.shimmer;

import com.cobblemon.mod.common.client.render.models.blockbench.pose.Bone;
import com.mojang.blaze3d.vertex.PoseStack;

import java.util.List;
import java.util.Map;

import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.world.phys.Vec3;

import org.joml.Matrix4f;
import org.joml.Vector3f;

import syvinia.minecraft.mod.morecobble.api.ParticleScope;
import syvinia.minecraft.mod.morecobble.mixin.ModelPartAccessor;
import syvinia.minecraft.mod.morecobble.mixin.ModelPartCubeAccessor;

/**
 * Finds the camera-relative model-space position of a particle scope by walking Cobblemon's Bone
 * tree, mirroring {@link ShimmerGeometry}'s scope resolution (rotated slots, index-based cubes).
 */
final class ParticleScopeLocator {
    private ParticleScopeLocator() {
    }

    static Vec3 cameraRelative(Bone root, ParticleScope scope, PoseStack stack) {
        // The Bone is cast to ModelPart so its children and cubes can be read through the
        // accessors.
        ModelPart rootPart = (ModelPart) root;
        if (scope instanceof ParticleScope.WholeModel) {
            return origin(stack);
        }
        if (scope instanceof ParticleScope.BonePart bone) {
            return findBone(rootPart, bone.boneName(), stack);
        }
        if (scope instanceof ParticleScope.Cube cube) {
            return findCube(rootPart, cube, stack);
        }
        // An unknown scope type gives null, which ParticleManager treats as a reason to skip the
        // effect.
        return null;
    }

    /**
     * Only descendants are matched by name, never the starting part. If names repeat, the first
     * match in child-map iteration order wins.
     */
    private static Vec3 findBone(ModelPart part, String name, PoseStack stack) {
        stack.pushPose();
        part.translateAndRotate(stack);
        Map<String, ModelPart> children = children(part);
        ModelPart target = children.get(name);
        if (target != null) {
            stack.pushPose();
            // The target's own transform is applied, so the result is the bone's pivot in its
            // final pose.
            target.translateAndRotate(stack);
            Vec3 pos = origin(stack);
            stack.popPose();
            // The two pops balance the target push and this level's push.
            stack.popPose();
            return pos;
        }
        for (ModelPart child : children.values()) {
            Vec3 found = findBone(child, name, stack);
            if (found != null) {
                // A child that found the bone has already balanced its own push; only this level's
                // push remains.
                stack.popPose();
                return found;
            }
        }
        stack.popPose();
        return null;
    }

    private static Vec3 findCube(ModelPart part, ParticleScope.Cube scope, PoseStack stack) {
        stack.pushPose();
        part.translateAndRotate(stack);
        Map<String, ModelPart> children = children(part);
        // The bone's own transform is applied inside cubeCenter, not here.
        ModelPart bone = children.get(scope.boneName());
        if (bone != null) {
            Vec3 pos = cubeCenter(bone, scope, stack);
            stack.popPose();
            return pos;
        }
        for (ModelPart child : children.values()) {
            Vec3 found = findCube(child, scope, stack);
            if (found != null) {
                stack.popPose();
                return found;
            }
        }
        stack.popPose();
        return null;
    }

    private static Vec3 cubeCenter(ModelPart bone, ParticleScope.Cube scope, PoseStack stack) {
        stack.pushPose();
        bone.translateAndRotate(stack);
        ModelPart.Cube cube;
        if (scope.rotated()) {
            // Bone "head" with slot 2 looks up "%head%2"; only the first cube of that sub-part is
            // used.
            ModelPart sub = children(bone).get("%" + scope.boneName() + "%" + scope.slot());
            if (sub == null) {
                stack.popPose();
                return null;
            }
            sub.translateAndRotate(stack);
            List<ModelPart.Cube> cubes = cubes(sub);
            cube = cubes.isEmpty() ? null : cubes.get(0);
        } else {
            List<ModelPart.Cube> cubes = cubes(bone);
            // Slot indexes the bone's own cube list; a slot at or past the size gives null.
            cube = scope.slot() < cubes.size() ? cubes.get(scope.slot()) : null;
        }
        if (cube == null) {
            stack.popPose();
            return null;
        }
        // Sums every polygon's vertices, so shared corners count once per face. For a box with six
        // four-vertex faces, each corner appears three times and the mean is the box center.
        float cx = 0F, cy = 0F, cz = 0F;
        int n = 0;
        for (ModelPart.Polygon polygon : ((ModelPartCubeAccessor) cube).morecobble$polygons()) {
            for (ModelPart.Vertex vertex : polygon.vertices) {
                cx += vertex.pos.x();
                cy += vertex.pos.y();
                cz += vertex.pos.z();
                n++;
            }
        }
        Vec3 result;
        // A cube with no polygons falls back to the current pose origin.
        if (n == 0) {
            result = origin(stack);
        } else {
            Matrix4f m = stack.last().pose();
            // Vertex positions are in pixels; dividing by 16 converts them to model units before
            // the pose is applied.
            Vector3f p = m.transformPosition(cx / n / 16F, cy / n / 16F, cz / n / 16F,
                    new Vector3f());
            result = new Vec3(p.x, p.y, p.z);
        }
        stack.popPose();
        return result;
    }

    /**
     * The translation of the top matrix, i.e. where the local point (0, 0, 0) lands.
     */
    private static Vec3 origin(PoseStack stack) {
        Vector3f t = stack.last().pose().getTranslation(new Vector3f());
        return new Vec3(t.x, t.y, t.z);
    }

    private static Map<String, ModelPart> children(ModelPart part) {
        return ((ModelPartAccessor) part).morecobble$children();
    }

    private static List<ModelPart.Cube> cubes(ModelPart part) {
        return ((ModelPartAccessor) part).morecobble$cubes();
    }
}
