// Stand-in of Cobblemon's ModelAssetVariation: what a set of aspects selects, under an optional
// condition.
package com.cobblemon.mod.common.client.render;

import java.util.List;
import java.util.Set;
import java.util.function.Predicate;

import com.cobblemon.mod.common.client.render.models.blockbench.PosableState;

import net.minecraft.resources.ResourceLocation;

public class ModelAssetVariation {
    private final Set<String> aspects;
    private final ResourceLocation poser;
    private final ResourceLocation model;
    private final ResourceLocation texture;
    private final List<ModelLayer> layers;
    private final Predicate<PosableState> condition;

    public ModelAssetVariation(Set<String> aspects, ResourceLocation poser, ResourceLocation model, ResourceLocation texture,
                               List<ModelLayer> layers, Predicate<PosableState> condition) {
        this.aspects = aspects;
        this.poser = poser;
        this.model = model;
        this.texture = texture;
        this.layers = layers;
        this.condition = condition;
    }

    public Set<String> getAspects() { return aspects; }
    public ResourceLocation getPoser() { return poser; }
    public ResourceLocation getModel() { return model; }
    public ResourceLocation getTexture() { return texture; }
    public List<ModelLayer> getLayers() { return layers; }
    public Predicate<PosableState> getCondition() { return condition; }
}
