/*
 * Draws the test Pokémon with chroma effects set on its species and inspects the textures baked
 * for them. frames installs the bands, draws the world and keeps only entity_cutout batches whose
 * texture is in the morecobble namespace, which are the baked hue frames, one per band in band
 * order. Pixels are read back as ARGB through TestWorld.pixel. Effects and the clock are reset
 * after each test because both are static.
 */
package syvinia.minecraft.mod.morecobble.chroma;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static syvinia.minecraft.mod.morecobble.TestWorld.drawn;
import static syvinia.minecraft.mod.morecobble.TestWorld.pixel;

import java.util.List;

import com.cobblemon.mod.common.entity.pokemon.PokemonEntity;
import com.cobblemon.mod.common.pokemon.Species;

import net.minecraft.Util;
import net.minecraft.client.Minecraft;
import net.minecraft.resources.ResourceLocation;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import stubs.ClientHost;
import syvinia.minecraft.mod.morecobble.TestWorld;
import syvinia.minecraft.mod.morecobble.api.ChromaAPI;
import syvinia.minecraft.mod.morecobble.api.ChromaBand;
import syvinia.minecraft.mod.morecobble.api.ChromaEffect;

/** Hue-shifted copies of the model texture drawn over the model. */
class ChromaDrawTest {
    static PokemonEntity entity;

    @BeforeAll
    static void start() throws Exception {
        entity = TestWorld.start();
    }

    @AfterEach
    void reset() {
        ChromaAPI.clearAll();
        // A test that pins Util.timeSource to a fixed value would otherwise leave the clock frozen
        // for the tests after it.
        Util.timeSource = System::nanoTime;
    }

    /** The frames drawn for the bands, in band order. */
    static List<ResourceLocation> frames(PokemonEntity pokemon, ChromaBand... bands) {
        ChromaAPI.setSpeciesEffects(pokemon.getPokemon().getSpecies().getResourceIdentifier(), ChromaEffect.of(bands));
        return drawn(ClientHost.drawWorld(pokemon), "entity_cutout").stream().map(b -> b.renderType().texture().orElseThrow())
                .filter(t -> t.getNamespace().equals("morecobble")).toList();
    }

    @Test
    void staticBandTakesTheHueKeepsValueAndGreyAndScalesSaturationAndIntensity() {
        // Three bands at hue 0.5: plain, half saturation and half intensity. In the plain frame
        // pixel (0,0) becomes 0xFF00FFFF, the grey pixel (1,0) stays 0xFF808080 and pixel (2,0)
        // stays 0, fully transparent.
        List<ResourceLocation> frames = frames(entity, ChromaBand.hue(0.5f),
                ChromaBand.builder().hue(0.5f).saturation(0.5f).build(), ChromaBand.builder().hue(0.5f).intensity(0.5f).build());
        assertEquals(3, frames.size());
        assertEquals(0xFF00FFFF, pixel(frames.get(0), 0, 0));
        assertEquals(0xFF808080, pixel(frames.get(0), 1, 0));
        assertEquals(0, pixel(frames.get(0), 2, 0));
        assertEquals(0xFF80FFFF, pixel(frames.get(1), 0, 0));
        assertEquals(0xFF808080, pixel(frames.get(2), 0, 0));
    }

    @Test
    void animatedBandStepsThroughThirtySixHueFrames() {
        ChromaBand band = ChromaBand.builder().speed(0.1f).animate(true).build();
        // Util.timeSource is read in nanoseconds, so the two readings are one second apart; at
        // speed 0.1 the frame name moves from suffix _0 to _3.
        Util.timeSource = () -> 0L;
        ResourceLocation first = frames(entity, band).get(0);
        Util.timeSource = () -> 1_000_000_000L;
        ResourceLocation later = frames(entity, band).get(0);
        assertTrue(first.getPath().endsWith("_0"), first.toString());
        assertEquals(first.getPath().replace("_0", "_3"), later.getPath());
        // slot 3 of 36 is hue 30 degrees
        assertEquals(0xFFFF8000, pixel(later, 0, 0));
    }

    @Test
    void unreadableTextureSkipsItsBandsAndOthersStillDraw() {
        // The species test:missing has a texture that cannot be read, so its band bakes no frame;
        // the model itself still draws one entity_cutout batch, and a later draw of the readable
        // species still gets its frame.
        PokemonEntity missing = new PokemonEntity(TestWorld.pokemon());
        missing.getPokemon().setSpecies(new Species(ResourceLocation.parse("test:missing")));
        assertTrue(frames(missing, ChromaBand.hue(0.5f)).isEmpty());
        assertEquals(1, drawn(ClientHost.drawWorld(missing), "entity_cutout").size());
        assertEquals(1, frames(entity, ChromaBand.hue(0.5f)).size());
    }

    @Test
    void clearReleasesEveryBakedTextureAndTheNextDrawBakesAgain() {
        // clear removes the baked frame from the texture manager; the next draw bakes again under
        // a location different from the old one.
        ResourceLocation frame = frames(entity, ChromaBand.hue(0.25f)).get(0);
        assertNotNull(Minecraft.getInstance().getTextureManager().getTexture(frame, null));
        ChromaTextures.clear();
        assertNull(Minecraft.getInstance().getTextureManager().getTexture(frame, null));
        ResourceLocation again = frames(entity, ChromaBand.hue(0.25f)).get(0);
        assertNotEquals(frame, again);
        assertNotNull(Minecraft.getInstance().getTextureManager().getTexture(again, null));
    }
}
