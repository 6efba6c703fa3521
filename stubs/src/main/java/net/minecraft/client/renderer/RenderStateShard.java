// Stand-in of Minecraft's RenderStateShard: a named piece of GL state with its setup and clear.
package net.minecraft.client.renderer;

import java.util.Optional;
import java.util.function.Supplier;

import com.mojang.blaze3d.systems.RenderSystem;

import net.minecraft.resources.ResourceLocation;

public abstract class RenderStateShard {
    protected final String name;
    private final Runnable setupState;
    private final Runnable clearState;

    public RenderStateShard(String name, Runnable setupState, Runnable clearState) {
        this.name = name;
        this.setupState = setupState;
        this.clearState = clearState;
    }

    public void setupRenderState() { setupState.run(); }
    public void clearRenderState() { clearState.run(); }

    @Override
    public String toString() { return name; }

    public static class TransparencyStateShard extends RenderStateShard {
        public TransparencyStateShard(String name, Runnable setupState, Runnable clearState) {
            super(name, setupState, clearState);
        }
    }

    public static class ShaderStateShard extends RenderStateShard {
        public ShaderStateShard(Supplier<ShaderInstance> shader) {
            super("shader", () -> RenderSystem.setShader(shader), () -> {});
        }
    }

    public static class TextureStateShard extends RenderStateShard {
        private final ResourceLocation texture;

        public TextureStateShard(ResourceLocation texture, boolean blur, boolean mipmap) {
            // Setup and clear do nothing, and blur and mipmap are ignored; Minecraft's texture
            // shard binds the texture as shader texture 0 with those filter settings on setup.
            super("texture", () -> {}, () -> {});
            this.texture = texture;
        }

        public Optional<ResourceLocation> cutoutTexture() { return Optional.of(texture); }
    }

    /**
     * This shard and the cull, lightmap, overlay and write-mask shards below change no GL state in
     * this stub; in Minecraft each applies its setting on setup and restores the default on clear.
     */
    public static class DepthTestStateShard extends RenderStateShard {
        public DepthTestStateShard(String name, int function) { super(name, () -> {}, () -> {}); }
    }

    public static class CullStateShard extends RenderStateShard {
        public CullStateShard(boolean cull) { super("cull", () -> {}, () -> {}); }
    }

    public static class LightmapStateShard extends RenderStateShard {
        public LightmapStateShard(boolean lightmap) { super("lightmap", () -> {}, () -> {}); }
    }

    public static class OverlayStateShard extends RenderStateShard {
        public OverlayStateShard(boolean overlay) { super("overlay", () -> {}, () -> {}); }
    }

    public static class WriteMaskStateShard extends RenderStateShard {
        public WriteMaskStateShard(boolean writeColor, boolean writeDepth) { super("write_mask", () -> {}, () -> {}); }
    }
}
