/*
 * Checks that effects keyed to one Pokémon's UUID show in its party overlay, summary party slot
 * and PC storage slot portraits, and in no portrait of another Pokémon. start gives SHOWN a
 * shimmer, a sheen and a chroma effect and gives OTHER none. effects renders one GUI call into a
 * new buffer source and keeps only the mod's own batches, as "type vertexCount" strings.
 */
package syvinia.minecraft.mod.morecobble.shimmer;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.function.Consumer;

import com.cobblemon.mod.common.client.gui.PartyOverlay;
import com.cobblemon.mod.common.client.gui.pc.StorageSlot;
import com.cobblemon.mod.common.client.gui.summary.widgets.PartySlotWidget;
import com.cobblemon.mod.common.pokemon.Pokemon;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.renderer.MultiBufferSource;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import syvinia.minecraft.mod.morecobble.TestWorld;
import syvinia.minecraft.mod.morecobble.api.ChromaAPI;
import syvinia.minecraft.mod.morecobble.api.ChromaBand;
import syvinia.minecraft.mod.morecobble.api.ChromaEffect;
import syvinia.minecraft.mod.morecobble.api.SheenAPI;
import syvinia.minecraft.mod.morecobble.api.SheenBand;
import syvinia.minecraft.mod.morecobble.api.SheenEffect;
import syvinia.minecraft.mod.morecobble.api.ShimmerAPI;
import syvinia.minecraft.mod.morecobble.api.ShimmerBand;
import syvinia.minecraft.mod.morecobble.api.ShimmerEffect;

/** Per-Pokémon effects on party overlay, summary party slot and PC storage slot portraits. */
class GuiPortraitTest {
    static final Pokemon SHOWN = TestWorld.pokemon();
    static final Pokemon OTHER = TestWorld.pokemon();

    @BeforeAll
    static void start() throws Exception {
        TestWorld.start();
        ShimmerAPI.setPokemonEffects(SHOWN.getUuid(), ShimmerEffect.of(ShimmerBand.rainbow()));
        SheenAPI.setPokemonEffects(SHOWN.getUuid(), SheenEffect.of(SheenBand.builder().speed(0).build()));
        ChromaAPI.setPokemonEffects(SHOWN.getUuid(), ChromaEffect.of(ChromaBand.hue(0.5f)));
    }

    /** Vertex counts per render type (effects only: the shimmer type and the baked frames). */
    static List<String> effects(Consumer<GuiGraphics> draw) {
        MultiBufferSource.BufferSource buffers = new MultiBufferSource.BufferSource();
        draw.accept(new GuiGraphics(Minecraft.getInstance(), buffers));
        buffers.endBatch();
        // A batch counts as an effect if its texture is in the morecobble namespace, as baked
        // frames are, or if its type is morecobble_shimmer; the base model batches drop out. The
        // texture check runs first and uses orElseThrow, so any batch without a texture fails the
        // test.
        return buffers.drawn().stream()
                .filter(b -> b.renderType().texture().orElseThrow().getNamespace().equals("morecobble")
                        || b.renderType().toString().equals("morecobble_shimmer"))
                .map(b -> b.renderType() + " " + b.vertices().size()).toList();
    }

    @Test
    void perPokemonEffectsAreDrawnInEachGuiPlaceForThatPokemonOnly() {
        // Each effect is one batch of 144 vertices, the vertex count of the whole test model, so
        // it covers that model exactly once.
        List<String> expected = List.of("morecobble_shimmer 144", "entity_translucent_emissive 144", "entity_cutout 144");
        // the overlay draws both party members; the effects cover one model
        assertEquals(expected, effects(g -> new PartyOverlay(List.of(OTHER, SHOWN)).render(g, 0)));
        assertEquals(expected, effects(g -> new PartySlotWidget(SHOWN).renderWidget(g, 0, 0, 0)));
        assertEquals(expected, effects(g -> new StorageSlot(SHOWN).renderSlot(g, 0, 0, 0)));
        // The slot and storage portraits of OTHER, and an overlay that holds only OTHER, give no
        // effect batches.
        assertTrue(effects(g -> new PartySlotWidget(OTHER).renderWidget(g, 0, 0, 0)).isEmpty());
        assertTrue(effects(g -> new StorageSlot(OTHER).renderSlot(g, 0, 0, 0)).isEmpty());
        assertTrue(effects(g -> new PartyOverlay(List.of(OTHER)).render(g, 0)).isEmpty());
    }

    @Test
    void emptyPartySlotBindsNothing() {
        // A slot with no Pokémon must render and add no effect batch.
        assertTrue(effects(g -> new PartySlotWidget(null).renderWidget(g, 0, 0, 0)).isEmpty());
    }
}
