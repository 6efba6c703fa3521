// Stand-in of Cobblemon's VaryingRenderableResolver: each value comes from the last variation whose
// aspects all stand in the state's aspects, whose condition (if any) holds and which gives one.
package com.cobblemon.mod.common.client.render;

import java.util.List;
import java.util.function.Function;

import com.cobblemon.mod.common.client.render.models.blockbench.PosableState;

import net.minecraft.resources.ResourceLocation;

public class VaryingRenderableResolver {
    private final List<ModelAssetVariation> variations;

    public VaryingRenderableResolver(List<ModelAssetVariation> variations) {
        this.variations = variations;
    }

    public ResourceLocation getResolvedPoser(PosableState state) {
        return resolve(state, ModelAssetVariation::getPoser);
    }

    public ResourceLocation getResolvedModel(PosableState state) {
        return resolve(state, ModelAssetVariation::getModel);
    }

    public ResourceLocation getResolvedTexture(PosableState state) {
        return resolve(state, ModelAssetVariation::getTexture);
    }

    public Iterable<ModelLayer> getResolvedLayers(PosableState state) {
        return resolve(state, ModelAssetVariation::getLayers);
    }

    private <T> T resolve(PosableState state, Function<ModelAssetVariation, T> value) {
        T resolved = null;
        for (ModelAssetVariation variation : variations) {
            if (!state.getCurrentAspects().containsAll(variation.getAspects())) continue;
            if (variation.getCondition() != null && !variation.getCondition().test(state)) continue;
            T given = value.apply(variation);
            if (given != null) resolved = given;
        }
        return resolved;
    }
}
