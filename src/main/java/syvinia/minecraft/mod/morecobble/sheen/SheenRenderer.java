/*
 * Draws sheen overlays after a Cobblemon model render. It resolves the species, entity UUID and
 * Pokémon UUID from the RenderContext, asks SheenAPI for matching effects, and then handles each
 * band of each effect. For a band it fetches an animated frame from SheenTextures and re-emits the
 * effect's scope through SheenGeometry into that frame's buffer. No effects, no buffer source or
 * no texture ends the call without drawing.
 */
package syvinia.minecraft.mod.morecobble.sheen;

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

import syvinia.minecraft.mod.morecobble.api.SheenAPI;
import syvinia.minecraft.mod.morecobble.api.SheenBand;
import syvinia.minecraft.mod.morecobble.api.SheenEffect;
import syvinia.minecraft.mod.morecobble.shimmer.ShimmerGuiState;

/**
 * For each registered effect matching the rendered model, re-emits the geometry of the
 * effect's scope once per band, with that band's animated frame texture and blend mode.
 */
public final class SheenRenderer {
    private SheenRenderer() {}

    private static final int WHITE = 0xFFFFFFFF;
    /**
     * Packed light at full block and sky level, so overlays ignore the light passed in.
     */
    private static final int FULL_BRIGHT = 0x00F000F0;

    public static void render(PosableModel model, RenderContext context, PoseStack stack, int light, int overlay) {
        if (SheenAPI.isEmpty()) return;
        MultiBufferSource provider = model.getBufferProvider();
        if (provider == null) return;

        Entity entity = context.request(RenderContext.Companion.getENTITY());
        ResourceLocation species = context.request(RenderContext.Companion.getSPECIES());
        UUID entityUuid = entity != null ? entity.getUUID() : null;
        UUID pokemonUuid;
        // A Pokémon entity gives its Pokémon's UUID directly; otherwise ShimmerGuiState supplies
        // one from the posable state.
        if (entity instanceof PokemonEntity pokemon) {
            pokemonUuid = pokemon.getPokemon().getUuid();
        } else {
            PosableState state = context.request(RenderContext.Companion.getPOSABLE_STATE());
            pokemonUuid = ShimmerGuiState.uuidFor(state);
        }

        List<SheenEffect> effects = SheenAPI.effectsFor(species, entityUuid, pokemonUuid);
        if (effects.isEmpty()) return;

        ResourceLocation texture = context.request(RenderContext.Companion.getTEXTURE());
        if (texture == null) return;

        // Animation clock, scaled by each band's own speed into the frame index.
        float time = (Util.getMillis() % 100_000_000L) / 1000.0f;
        Bone root = model.getRootPart();

        for (SheenEffect effect : effects) {
            for (SheenBand band : effect.bands()) {
                // Example: 2.5 s on the clock with band speed 0.4 gives phase 1.0, which wraps to
                // slot 0 of the 48.
                ResourceLocation frame = SheenTextures.frameFor(texture, band, time * band.speed());
                if (frame == null) continue;
                // REPLACE frames already hold the blended base colors with source alpha, so they
                // draw cutout; the other modes draw translucent emissive over the base.
                RenderType type = band.blend() == SheenBand.BlendMode.REPLACE
                        ? RenderType.entityCutout(frame)
                        : RenderType.entityTranslucentEmissive(frame);
                VertexConsumer vc = provider.getBuffer(type);
                // WHITE: the re-emitted geometry shows the frame texture's own color.
                SheenGeometry.emit(root, effect.scope(), context, stack, vc, FULL_BRIGHT, overlay, WHITE);
            }
        }
    }
}
