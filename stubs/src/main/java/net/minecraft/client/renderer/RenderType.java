// Stand-in of Minecraft's RenderType: a name, a vertex format and the composite state whose shards
// are set up before a batch is drawn and cleared after. The entity types used by the mod are built
// with the same shape: the texture, and blending for the translucent ones.
package net.minecraft.client.renderer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.VertexFormat;

import net.minecraft.resources.ResourceLocation;

public class RenderType extends RenderStateShard {
    public static final int TRANSIENT_BUFFER_SIZE = 1536;
    private static final Map<String, RenderType> ENTITY_TYPES = new HashMap<>();
    private static final RenderStateShard.TransparencyStateShard TRANSLUCENT_TRANSPARENCY =
            new RenderStateShard.TransparencyStateShard("translucent_transparency", () -> {
                RenderSystem.enableBlend();
                RenderSystem.defaultBlendFunc();
            }, RenderSystem::disableBlend);

    private final CompositeState state;

    private RenderType(String name, CompositeState state) {
        super(name, () -> state.shards.forEach(RenderStateShard::setupRenderState),
                () -> state.shards.forEach(RenderStateShard::clearRenderState));
        this.state = state;
    }

    /**
     * Format, mode, buffer size and the crumbling and sort flags are dropped, though Minecraft's
     * RenderType keeps them for building and sorting its buffer.
     */
    public static RenderType create(String name, VertexFormat format, VertexFormat.Mode mode, int bufferSize,
                                    boolean affectsCrumbling, boolean sortOnUpload, CompositeState state) {
        return new RenderType(name, state);
    }

    public static RenderType entityCutout(ResourceLocation texture) {
        return entity("entity_cutout", texture, null);
    }

    public static RenderType entityTranslucent(ResourceLocation texture) {
        return entity("entity_translucent", texture, TRANSLUCENT_TRANSPARENCY);
    }

    public static RenderType entityTranslucentEmissive(ResourceLocation texture) {
        return entity("entity_translucent_emissive", texture, TRANSLUCENT_TRANSPARENCY);
    }

    private static RenderType entity(String name, ResourceLocation texture, TransparencyStateShard transparency) {
        return ENTITY_TYPES.computeIfAbsent(name + "/" + texture, k -> {
            CompositeState.CompositeStateBuilder builder = CompositeState.builder()
                    .setTextureState(new TextureStateShard(texture, false, false));
            if (transparency != null) builder.setTransparencyState(transparency);
            return create(name, DefaultVertexFormat.NEW_ENTITY, VertexFormat.Mode.QUADS, TRANSIENT_BUFFER_SIZE, true, transparency != null,
                    builder.createCompositeState(true));
        });
    }

    /** The texture bound by this type's texture shard. */
    public Optional<ResourceLocation> texture() {
        return state.textureState == null ? Optional.empty() : state.textureState.cutoutTexture();
    }

    public static final class CompositeState {
        private final List<RenderStateShard> shards;
        private final TextureStateShard textureState;

        private CompositeState(List<RenderStateShard> shards, TextureStateShard textureState) {
            this.shards = shards;
            this.textureState = textureState;
        }

        public static CompositeStateBuilder builder() {
            return new CompositeStateBuilder();
        }

        public static final class CompositeStateBuilder {
            /**
             * Shards run in setter-call order, and a setter called twice adds both shards.
             * Minecraft's composite state keeps one shard per slot, fills unset slots with
             * defaults and always sets them up in a fixed order, starting with the texture.
             */
            private final List<RenderStateShard> shards = new ArrayList<>();
            private TextureStateShard textureState;

            public CompositeStateBuilder setShaderState(ShaderStateShard shard) { return add(shard); }
            public CompositeStateBuilder setTransparencyState(TransparencyStateShard shard) { return add(shard); }
            public CompositeStateBuilder setDepthTestState(DepthTestStateShard shard) { return add(shard); }
            public CompositeStateBuilder setCullState(CullStateShard shard) { return add(shard); }
            public CompositeStateBuilder setLightmapState(LightmapStateShard shard) { return add(shard); }
            public CompositeStateBuilder setOverlayState(OverlayStateShard shard) { return add(shard); }
            public CompositeStateBuilder setWriteMaskState(WriteMaskStateShard shard) { return add(shard); }

            public CompositeStateBuilder setTextureState(TextureStateShard shard) {
                textureState = shard;
                return add(shard);
            }

            private CompositeStateBuilder add(RenderStateShard shard) {
                shards.add(shard);
                return this;
            }

            /**
             * The outline flag is ignored; Minecraft uses it to decide whether the type affects
             * outlines.
             */
            public CompositeState createCompositeState(boolean outline) {
                return new CompositeState(List.copyOf(shards), textureState);
            }
        }
    }
}
