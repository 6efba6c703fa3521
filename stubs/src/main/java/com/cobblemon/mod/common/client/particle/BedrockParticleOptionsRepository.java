// Stand-in of Cobblemon's particle effect repository: the Bedrock particle files of
// assets/<namespace>/bedrock/particles, by their identifier.
package com.cobblemon.mod.common.client.particle;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

import com.cobblemon.mod.common.api.snowstorm.BedrockParticleOptions;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.ResourceManager;

public final class BedrockParticleOptionsRepository {
    public static final BedrockParticleOptionsRepository INSTANCE = new BedrockParticleOptionsRepository();

    private final Map<ResourceLocation, BedrockParticleOptions> effects = new HashMap<>();

    private BedrockParticleOptionsRepository() {}

    public void loadEffects(ResourceManager resourceManager) {
        effects.clear();
        resourceManager.listResources("bedrock/particles", location -> location.getPath().endsWith(".json")).forEach((location, resource) -> {
            try (InputStream in = resource.open()) {
                JsonObject effect = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8))
                        .getAsJsonObject().getAsJsonObject("particle_effect");
                ResourceLocation id = ResourceLocation.parse(effect.getAsJsonObject("description").get("identifier").getAsString());
                // Only minecraft:emitter_lifetime_once is read here, so a file using a looping or
                // expression lifetime throws. Cobblemon reads all three lifetime kinds.
                float lifetime = effect.getAsJsonObject("components").getAsJsonObject("minecraft:emitter_lifetime_once")
                        .get("active_time").getAsFloat();
                effects.put(id, new BedrockParticleOptions(id, lifetime));
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        });
    }

    public BedrockParticleOptions getEffect(ResourceLocation id) {
        return effects.get(id);
    }
}
