// Stand-in of Cobblemon's BedrockParticleOptions: a particle effect's id and how long its emitter
// lives.
package com.cobblemon.mod.common.api.snowstorm;

import net.minecraft.resources.ResourceLocation;

public class BedrockParticleOptions {
    private final ResourceLocation id;
    private final float lifetimeSeconds;

    public BedrockParticleOptions(ResourceLocation id, float lifetimeSeconds) {
        this.id = id;
        this.lifetimeSeconds = lifetimeSeconds;
    }

    public ResourceLocation getId() { return id; }
    public float getLifetimeSeconds() { return lifetimeSeconds; }
}
