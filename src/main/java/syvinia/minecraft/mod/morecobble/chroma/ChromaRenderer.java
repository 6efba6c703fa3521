package syvinia.minecraft.mod.morecobble.chroma;

import com.cobblemon.mod.common.client.render.models.blockbench.PosableModel;
import com.cobblemon.mod.common.client.render.models.blockbench.PosableState;
import com.cobblemon.mod.common.client.render.models.blockbench.pose.Bone;
import com.cobblemon.mod.common.client.render.models.blockbench.repository.RenderContext;
import com.cobblemon.mod.common.entity.pokemon.PokemonEntity;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import java.util.List;
import java.util.UUID;

import net.minecraft.Util;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;

import syvinia.minecraft.mod.morecobble.api.ChromaAPI;
import syvinia.minecraft.mod.morecobble.api.ChromaBand;
import syvinia.minecraft.mod.morecobble.api.ChromaEffect;
import syvinia.minecraft.mod.morecobble.shimmer.ShimmerGuiState;

/**
 * Recolours whole textures into layered overlays. For every {@link #render model render} it resolves
 * the effect list from {@link ChromaAPI}, pulls the source texture from the {@link RenderContext}, and
 * for each band draws the scoped mesh in its own pass with a per-frame cutout recoloured texture.
 */
public final class ChromaRenderer {

    private ChromaRenderer() {}

    /** The opaque fill colour, so the (pre-recoloured) texture colour is drawn at full alpha. */
    private static final int WHITE = 0xFFFFFFFF;

    /**
     * Draws chroma-bands for the current model. No-op when no effects match (fast default path:
     * the registry is empty) or the texture/buffer is unavailable.
     */
    public static void render(PosableModel model, RenderContext context, PoseStack poseStack, int light, int overlay) {
        // Checked first, so renders cost nothing while no effects are registered.
        if (ChromaAPI.isEmpty()) {
            return;
        }

        MultiBufferSource provider = model.getBufferProvider();
        if (provider == null) {
            return;
        }

        // Pokemon uuid: from a real entity when available, otherwise from the GUI shimmer state.
        Entity entity = context.request(RenderContext.Companion.getENTITY());
        ResourceLocation species = context.request(RenderContext.Companion.getSPECIES());
        // Stays null for GUI renders with no entity.
        UUID entityUuid = entity != null ? entity.getUUID() : null;
        UUID pokemonUuid;
        if (entity instanceof PokemonEntity pokemon) {
            pokemonUuid = pokemon.getPokemon().getUuid();
        } else {
            PosableState state = context.request(RenderContext.Companion.getPOSABLE_STATE());
            // Used for non-Pokemon entities and entity-less renders alike.
            pokemonUuid = ShimmerGuiState.uuidFor(state);
        }
        List<ChromaEffect> effects = ChromaAPI.effectsFor(species, entityUuid, pokemonUuid);
        if (effects.isEmpty()) {
            return;
        }

        ResourceLocation texture = context.request(RenderContext.Companion.getTEXTURE());
        if (texture == null) {
            return;
        }

        // Seconds since an arbitrary start, wrapped every 100,000,000 ms (about 27.8 hours) to
        // keep float precision. Near 100,000 s the float step is still under 0.01 s. Animated hues
        // jump once at each wrap.
        float time = (Util.getMillis() % 100_000_000L) / 1000.0f;
        Bone root = model.getRootPart();

        for (ChromaEffect effect : effects) {
            for (ChromaBand band : effect.bands()) {
                // Wraps to [0,1). For example, hue 0.9 + 2 s × speed 0.1 = 1.1 → 0.1.
                float hue = band.animate() ? frac(band.hue() + time * band.speed()) : band.hue();
                ResourceLocation frame = ChromaTextures.frameFor(texture, band, hue);
                // An unreadable source skips only this band, and later bands still draw.
                if (frame == null) {
                    continue;
                }
                // Each frame texture gets its own render type and buffer, so every band is a
                // separate pass. Cutout discards the zero-alpha pixels that recolor produces.
                RenderType type = RenderType.entityCutout(frame);
                VertexConsumer vc = provider.getBuffer(type);
                // Full white leaves the pre-recoloured texture untinted.
                ChromaGeometry.emit(root, effect.scope(), context, poseStack, vc, light, overlay, WHITE);
            }
        }
    }

    private static float frac(float v) {
        // Also wraps negatives, e.g. -0.25 → 0.75.
        return v - (float) Math.floor(v);
    }
}
