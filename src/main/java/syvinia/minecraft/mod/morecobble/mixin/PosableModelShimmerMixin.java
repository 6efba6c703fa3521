/*
 * Hooks the end of PosableModel.render so the mod's three overlay renderers and the particle
 * manager draw after each rendered model, reusing the same pose stack, light and overlay values.
 */
package syvinia.minecraft.mod.morecobble.mixin;

import com.cobblemon.mod.common.client.render.models.blockbench.PosableModel;
import com.cobblemon.mod.common.client.render.models.blockbench.repository.RenderContext;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

import syvinia.minecraft.mod.morecobble.chroma.ChromaRenderer;
import syvinia.minecraft.mod.morecobble.sheen.SheenRenderer;
import syvinia.minecraft.mod.morecobble.shimmer.ParticleManager;
import syvinia.minecraft.mod.morecobble.shimmer.ShimmerRenderer;

/**
 * Runs the shimmer, sheen and chroma renderers and the particle manager after every
 * {@code PosableModel.render}.
 */
@Mixin(PosableModel.class)
public abstract class PosableModelShimmerMixin {
	@Inject(method = "render", at = @At("TAIL"))
	private void morecobble$renderShimmer(
		RenderContext context,
		PoseStack stack,
		VertexConsumer buffer,
		int packedLight,
		int packedOverlay,
		int color,
		CallbackInfo ci
	) {
		// The double cast through Object lets the mixin refer to its target instance as a
		// PosableModel.
		PosableModel model = (PosableModel) (Object) this;
		// The incoming buffer and color are not forwarded, so the renderers receive only the
		// model, context, pose stack, light and overlay.
		ShimmerRenderer.render(model, context, stack, packedLight, packedOverlay);
		SheenRenderer.render(model, context, stack, packedLight, packedOverlay);
		ChromaRenderer.render(model, context, stack, packedLight, packedOverlay);
		ParticleManager.onRender(model, context, stack);
	}
}
