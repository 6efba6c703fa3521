/*
 * Memoises the resolver's poser, model and layer lookups per set of current aspects, but only when
 * no variation carries a condition. Each getResolved method gets a HEAD hook, which returns a
 * cached result and cancels the original, and a RETURN hook, which stores the original's non-null
 * result. Cacheability is worked out once per resolver and kept, and the three maps are created
 * lazily on the first store.
 */
package syvinia.minecraft.mod.morecobble.mixin;

import com.cobblemon.mod.common.client.render.ModelAssetVariation;
import com.cobblemon.mod.common.client.render.ModelLayer;
import com.cobblemon.mod.common.client.render.VaryingRenderableResolver;
import com.cobblemon.mod.common.client.render.models.blockbench.PosableState;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.minecraft.resources.ResourceLocation;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(VaryingRenderableResolver.class)
public abstract class VaryingRenderableResolverMixin {
	@Shadow
	@Final
	private List<ModelAssetVariation> variations;

	/**
	 * Defaults to 0 when the resolver is built, so the first isCacheable call runs the variation
	 * scan.
	 */
	@Unique
	private byte morecobble$cacheable; // 0 unknown, 1 cacheable, 2 not
	/**
	 * Keyed by the aspect set itself, so states with equal aspect sets share one entry.
	 */
	@Unique
	private Map<Set<String>, ResourceLocation> morecobble$poserCache;
	@Unique
	private Map<Set<String>, ResourceLocation> morecobble$modelCache;
	@Unique
	private Map<Set<String>, Iterable<ModelLayer>> morecobble$layerCache;

	@Unique
	private boolean morecobble$isCacheable() {
		// A single variation with a non-null condition marks the resolver as not cacheable, e.g.
		// three variations with only the second conditional store 2, and the result is never
		// recomputed.
		if (this.morecobble$cacheable == 0) {
			boolean ok = true;
			for (ModelAssetVariation v : variations) {
				if (v.getCondition() != null) {
					ok = false;
					break;
				}
			}
			this.morecobble$cacheable = (byte) (ok ? 1 : 2);
		}
		return this.morecobble$cacheable == 1;
	}

	@Inject(method = "getResolvedPoser", at = @At("HEAD"), cancellable = true)
	private void morecobble$poserHit(PosableState state, CallbackInfoReturnable<ResourceLocation> cir) {
		// On a cache miss no value is set, so the original method runs and the RETURN hook stores
		// its result.
		if (!morecobble$isCacheable() || morecobble$poserCache == null) return;
		ResourceLocation cached = morecobble$poserCache.get(state.getCurrentAspects());
		// Setting the return value on a cancellable injection skips the original body.
		if (cached != null) cir.setReturnValue(cached);
	}

	@Inject(method = "getResolvedPoser", at = @At("RETURN"))
	private void morecobble$poserStore(PosableState state, CallbackInfoReturnable<ResourceLocation> cir) {
		if (!morecobble$isCacheable()) return;
		ResourceLocation value = cir.getReturnValue();
		// Null results are never stored, so a lookup that resolves to null reruns the original
		// every time.
		if (value == null) return;
		if (morecobble$poserCache == null) morecobble$poserCache = new HashMap<>();
		morecobble$poserCache.put(state.getCurrentAspects(), value);
	}

	@Inject(method = "getResolvedModel", at = @At("HEAD"), cancellable = true)
	private void morecobble$modelHit(PosableState state, CallbackInfoReturnable<ResourceLocation> cir) {
		// Same pattern as the poser hooks, with a separate map for each kind of lookup.
		if (!morecobble$isCacheable() || morecobble$modelCache == null) return;
		ResourceLocation cached = morecobble$modelCache.get(state.getCurrentAspects());
		if (cached != null) cir.setReturnValue(cached);
	}

	@Inject(method = "getResolvedModel", at = @At("RETURN"))
	private void morecobble$modelStore(PosableState state, CallbackInfoReturnable<ResourceLocation> cir) {
		if (!morecobble$isCacheable()) return;
		ResourceLocation value = cir.getReturnValue();
		if (value == null) return;
		if (morecobble$modelCache == null) morecobble$modelCache = new HashMap<>();
		morecobble$modelCache.put(state.getCurrentAspects(), value);
	}

	@Inject(method = "getResolvedLayers", at = @At("HEAD"), cancellable = true)
	private void morecobble$layersHit(PosableState state, CallbackInfoReturnable<Iterable<ModelLayer>> cir) {
		if (!morecobble$isCacheable() || morecobble$layerCache == null) return;
		Iterable<ModelLayer> cached = morecobble$layerCache.get(state.getCurrentAspects());
		if (cached != null) cir.setReturnValue(cached);
	}

	@Inject(method = "getResolvedLayers", at = @At("RETURN"))
	private void morecobble$layersStore(PosableState state, CallbackInfoReturnable<Iterable<ModelLayer>> cir) {
		if (!morecobble$isCacheable()) return;
		Iterable<ModelLayer> value = cir.getReturnValue();
		if (value == null) return;
		if (morecobble$layerCache == null) morecobble$layerCache = new HashMap<>();
		morecobble$layerCache.put(state.getCurrentAspects(), value);
	}
}
