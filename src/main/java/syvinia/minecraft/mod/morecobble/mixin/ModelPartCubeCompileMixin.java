/*
 * Adds a per-cube flag, set and read through UvOverriddenCube, that records overridden UVs. Cube
 * compilation is intercepted so that flagged cubes are emitted straight from their polygon vertex
 * data.
 */
package syvinia.minecraft.mod.morecobble.mixin;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.model.geom.ModelPart;

import org.joml.Matrix4f;
import org.joml.Vector3f;
import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

import syvinia.minecraft.mod.morecobble.compat.SodiumCompat;
import syvinia.minecraft.mod.morecobble.uv.UvOverriddenCube;

/**
 * When a cube's UVs have been overridden and Sodium is installed, emit it vertex by vertex via
 * {@code addVertex} using the polygon vertex UVs, instead of running the original body.
 * Otherwise the original body runs untouched.
 */
@Mixin(ModelPart.Cube.class)
public abstract class ModelPartCubeCompileMixin implements UvOverriddenCube {
	@Shadow
	@Final
	private ModelPart.Polygon[] polygons;

	@Unique
	private boolean morecobble$uvOverridden;

	@Override
	public void morecobble$markUvOverridden() {
		this.morecobble$uvOverridden = true;
	}

	@Override
	public boolean morecobble$isUvOverridden() {
		return this.morecobble$uvOverridden;
	}

	@Inject(method = "compile", at = @At("HEAD"), cancellable = true)
	private void morecobble$honorOverriddenUv(PoseStack.Pose pose, VertexConsumer consumer,
											  int packedLight, int packedOverlay, int color, CallbackInfo ci) {
		// Both conditions must hold: unmarked cubes, and every cube when Sodium is absent, fall
		// through to the original compile.
		if (!morecobble$uvOverridden || !SodiumCompat.installed()) return;
		Matrix4f matrix = pose.pose();
		// One normal vector is reused for each polygon, because transformNormal rewrites it before
		// that polygon's vertices are emitted.
		Vector3f scratch = new Vector3f();
		for (ModelPart.Polygon polygon : polygons) {
			pose.transformNormal(polygon.normal, scratch);
			for (ModelPart.Vertex vertex : polygon.vertices) {
				// Dividing by 16 turns model pixel units into block units before the pose matrix
				// applies, e.g. x 8 becomes 0.5.
				Vector3f pos = matrix.transformPosition(vertex.pos.x() / 16.0F, vertex.pos.y() / 16.0F, vertex.pos.z() / 16.0F, new Vector3f());
				consumer.addVertex(pos.x, pos.y, pos.z, color, vertex.u, vertex.v, packedOverlay, packedLight, scratch.x, scratch.y, scratch.z);
			}
		}
		// Cancelling skips the original body, so the cube is not drawn a second time.
		ci.cancel();
	}
}
