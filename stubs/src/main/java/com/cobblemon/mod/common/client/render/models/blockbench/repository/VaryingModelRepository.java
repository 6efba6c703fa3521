// Stand-in of Cobblemon's model repository. Loading a resource pack runs the factory registered for
// each model file's suffix over assets/<namespace>/bedrock/pokemon/models, keeping each returned bone
// under its returned name, and reads each species' variations from bedrock/pokemon/resolvers.
package com.cobblemon.mod.common.client.render.models.blockbench.repository;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.BiFunction;

import com.cobblemon.mod.common.client.render.ModelAssetVariation;
import com.cobblemon.mod.common.client.render.ModelLayer;
import com.cobblemon.mod.common.client.render.VaryingRenderableResolver;
import com.cobblemon.mod.common.client.render.models.blockbench.PosableModel;
import com.cobblemon.mod.common.client.render.models.blockbench.PosableState;
import com.cobblemon.mod.common.client.render.models.blockbench.TexturedModel;
import com.cobblemon.mod.common.client.render.models.blockbench.pose.Bone;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import kotlin.Pair;

import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.Resource;
import net.minecraft.server.packs.resources.ResourceManager;

public final class VaryingModelRepository {
    public static final VaryingModelRepository INSTANCE = new VaryingModelRepository();

    private final Map<String, BiFunction<ResourceLocation, Resource, Pair<ResourceLocation, Bone>>> factories = new LinkedHashMap<>();
    private final Map<ResourceLocation, Bone> texturedModels = new LinkedHashMap<>();
    private final Map<ResourceLocation, VaryingRenderableResolver> variations = new LinkedHashMap<>();
    private final Map<ResourceLocation, PosableModel> posers = new HashMap<>();

    private VaryingModelRepository() {
        // Cobblemon's own: plain parsing and baking, named after the file without ".json".
        factories.put(".geo.json", (location, resource) -> {
            try (InputStream in = resource.open()) {
                TexturedModel model = TexturedModel.Companion.from(new String(in.readAllBytes(), StandardCharsets.UTF_8));
                if (model == null) return null;
                String path = location.getPath();
                String name = path.substring(path.lastIndexOf('/') + 1, path.length() - ".json".length());
                ModelPart root = model.create().bakeRoot();
                return new Pair<>(ResourceLocation.fromNamespaceAndPath(location.getNamespace(), name), root);
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        });
    }

    public void registerFactory(String suffix, BiFunction<ResourceLocation, Resource, Pair<ResourceLocation, Bone>> factory) {
        factories.put(suffix, factory);
    }

    public Map<String, BiFunction<ResourceLocation, Resource, Pair<ResourceLocation, Bone>>> getFactories() { return factories; }
    public Map<ResourceLocation, Bone> getTexturedModels() { return texturedModels; }
    public Map<ResourceLocation, VaryingRenderableResolver> getVariations() { return variations; }

    public void reload(ResourceManager resourceManager) {
        texturedModels.clear();
        variations.clear();
        posers.clear();
        resourceManager.listResources("bedrock/pokemon/models", location -> true).forEach((location, resource) ->
                factories.forEach((suffix, factory) -> {
                    if (!location.getPath().endsWith(suffix)) return;
                    Pair<ResourceLocation, Bone> loaded = factory.apply(location, resource);
                    if (loaded != null) texturedModels.put(loaded.getFirst(), loaded.getSecond());
                }));
        resourceManager.listResources("bedrock/pokemon/resolvers", location -> location.getPath().endsWith(".json"))
                .forEach((location, resource) -> readResolver(resource));
    }

    /** {"species": id, "variations": [{"aspects": [...], "poser", "model", "texture": id, "layers": [names]}]} */
    private void readResolver(Resource resource) {
        try (InputStream in = resource.open()) {
            JsonObject json = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
            List<ModelAssetVariation> list = new ArrayList<>();
            for (JsonElement element : json.getAsJsonArray("variations")) {
                JsonObject variation = element.getAsJsonObject();
                Set<String> aspects = new HashSet<>();
                if (variation.has("aspects")) variation.getAsJsonArray("aspects").forEach(a -> aspects.add(a.getAsString()));
                List<ModelLayer> layers = null;
                if (variation.has("layers")) {
                    layers = new ArrayList<>();
                    for (JsonElement layer : variation.getAsJsonArray("layers")) layers.add(new ModelLayer(layer.getAsString()));
                }
                list.add(new ModelAssetVariation(aspects, id(variation, "poser"), id(variation, "model"), id(variation, "texture"), layers, null));
            }
            variations.put(ResourceLocation.parse(json.get("species").getAsString()), new VaryingRenderableResolver(list));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    private static ResourceLocation id(JsonObject json, String key) {
        return json.has(key) ? ResourceLocation.parse(json.get(key).getAsString()) : null;
    }

    /** The model of a species for a state, or null. */
    public PosableModel getPoser(ResourceLocation species, PosableState state) {
        VaryingRenderableResolver resolver = variations.get(species);
        ResourceLocation model = resolver == null ? null : resolver.getResolvedModel(state);
        Bone bone = model == null ? null : texturedModels.get(model);
        return bone == null ? null : posers.computeIfAbsent(model, k -> new PosableModel(bone));
    }

    public ResourceLocation getTexture(ResourceLocation species, PosableState state) {
        VaryingRenderableResolver resolver = variations.get(species);
        return resolver == null ? null : resolver.getResolvedTexture(state);
    }
}
