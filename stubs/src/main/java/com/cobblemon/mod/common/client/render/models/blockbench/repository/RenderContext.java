// Stand-in of Cobblemon's RenderContext: typed values describing the current draw.
package com.cobblemon.mod.common.client.render.models.blockbench.repository;

import java.util.HashMap;
import java.util.Map;

import com.cobblemon.mod.common.client.render.models.blockbench.PosableState;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;

public class RenderContext {
    public static final Companion Companion = new Companion();

    private final Map<Key<?>, Object> context = new HashMap<>();

    public <T> void put(Key<T> key, T value) {
        context.put(key, value);
    }

    @SuppressWarnings("unchecked")
    public <T> T request(Key<T> key) {
        return (T) context.get(key);
    }

    public enum RenderState { WORLD, GUI }

    public static final class Key<T> {
        private final String name;

        private Key(String name) { this.name = name; }

        @Override public String toString() { return name; }
    }

    public static final class Companion {
        private static final Key<Entity> ENTITY = new Key<>("entity");
        private static final Key<ResourceLocation> SPECIES = new Key<>("species");
        private static final Key<PosableState> POSABLE_STATE = new Key<>("posable_state");
        private static final Key<ResourceLocation> TEXTURE = new Key<>("texture");
        private static final Key<RenderState> RENDER_STATE = new Key<>("render_state");

        private Companion() {}

        public Key<Entity> getENTITY() { return ENTITY; }
        public Key<ResourceLocation> getSPECIES() { return SPECIES; }
        public Key<PosableState> getPOSABLE_STATE() { return POSABLE_STATE; }
        public Key<ResourceLocation> getTEXTURE() { return TEXTURE; }
        public Key<RenderState> getRENDER_STATE() { return RENDER_STATE; }
    }
}
