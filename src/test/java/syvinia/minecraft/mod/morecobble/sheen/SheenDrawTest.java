/*
 * Checks that a sheen band is baked into frame textures made from the model texture and drawn over
 * the Pokémon in the world. Each test sets one species-wide band through draw and renders the
 * shared entity. It then reads the batches, the frame's pixels and the light on the frame's
 * vertices. reset runs after each test: it clears every effect and puts Util.timeSource back on
 * System::nanoTime, because two tests fix the clock and a leftover fixed time would pin the frame
 * slot.
 */
package syvinia.minecraft.mod.morecobble.sheen;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static syvinia.minecraft.mod.morecobble.TestWorld.drawn;
import static syvinia.minecraft.mod.morecobble.TestWorld.pixel;
import static syvinia.minecraft.mod.morecobble.TestWorld.texture;

import java.util.List;

import com.cobblemon.mod.common.entity.pokemon.PokemonEntity;

import net.minecraft.Util;
import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.resources.ResourceLocation;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import stubs.ClientHost;
import syvinia.minecraft.mod.morecobble.TestWorld;
import syvinia.minecraft.mod.morecobble.api.SheenAPI;
import syvinia.minecraft.mod.morecobble.api.SheenBand;
import syvinia.minecraft.mod.morecobble.api.SheenEffect;

/** Sheen frames baked from the model texture and drawn over the model. */
class SheenDrawTest {
    static PokemonEntity entity;

    @BeforeAll
    static void start() throws Exception {
        entity = TestWorld.start();
    }

    @AfterEach
    void reset() {
        SheenAPI.clearAll();
        Util.timeSource = System::nanoTime;
    }

    /**
     * Replaces the test species' effects with this one band before drawing, so each call returns
     * the batches of one world draw that shows only that band.
     */
    static List<MultiBufferSource.BufferSource.Batch> draw(SheenBand band) {
        SheenAPI.setSpeciesEffects(TestWorld.SPECIES, SheenEffect.of(band));
        return ClientHost.drawWorld(entity);
    }

    @Test
    void replaceBandMovesColourTowardThePatternAndIsDrawnCutOut() {
        SheenBand band = SheenBand.builder().blend(SheenBand.BlendMode.REPLACE).speed(0).intensity(0.5f).colors(0xFF00FF00).build();
        List<MultiBufferSource.BufferSource.Batch> cutout = drawn(draw(band), "entity_cutout");
        // Two cutout batches are expected: the base model first and the baked frame second, which
        // is why the frame is read at index 1.
        assertEquals(2, cutout.size());
        ResourceLocation frame = cutout.get(1).renderType().texture().orElseThrow();
        assertEquals(true, frame.toString().startsWith("morecobble:sheen/"));
        // red (255, 0, 0) half way to green, alpha kept; a transparent texel stays 0
        assertEquals(0xFF808000, pixel(frame, 0, 0));
        assertEquals(0, pixel(frame, 2, 0));
        // Packed light 0x00F000F0 is 240 in both halves, so the frame is drawn full bright.
        assertEquals(0x00F000F0, cutout.get(1).vertices().get(0).light());
    }

    @Test
    void additiveBandOutputsThePatternAtScaledAlphaDrawnEmissiveFullBright() {
        // No blend is set, so this is the builder's default, the additive case; at intensity 1 the
        // colour's alpha 0x80 times 1 stays 0x80 in the frame.
        List<MultiBufferSource.BufferSource.Batch> batches = draw(SheenBand.builder().speed(0).intensity(1f).colors(0x80FFFFFF).build());
        ResourceLocation frame = texture(batches, "entity_translucent_emissive");
        assertEquals(0x80FFFFFF, pixel(frame, 0, 0));
        assertEquals(0, pixel(frame, 2, 0));
        assertEquals(0x00F000F0, drawn(batches, "entity_translucent_emissive").get(0).vertices().get(0).light());
        // The base model keeps its own light, 0x00B000B0 (176 per half), while the emissive frame
        // above it is at 240.
        assertEquals(0x00B000B0, drawn(batches, "entity_cutout").get(0).vertices().get(0).light());
    }

    @Test
    void movingBandChangesSlotWithTimeAndStaticBandStaysAtSlotZero() {
        SheenBand moving = SheenBand.builder().speed(0.5f).build();
        SheenBand still = SheenBand.builder().speed(0).build();
        Util.timeSource = () -> 0L;
        ResourceLocation movingFirst = texture(draw(moving), "entity_translucent_emissive");
        ResourceLocation stillFirst = texture(draw(still), "entity_translucent_emissive");
        Util.timeSource = () -> 1_000_000_000L;
        ResourceLocation movingLater = texture(draw(moving), "entity_translucent_emissive");
        // At speed 0.5, one second later, the moving band's frame path is expected to swap its _0
        // ending for _24; the band with speed 0 gives the same frame at both times.
        assertEquals(movingFirst.getPath().replace("_0", "_24"), movingLater.getPath());
        assertEquals(stillFirst, texture(draw(still), "entity_translucent_emissive"));
        assertEquals(true, stillFirst.getPath().endsWith("_0"));
    }

    @Test
    void clearReleasesEveryBakedTextureAndTheNextDrawBakesAgain() {
        SheenBand band = SheenBand.builder().speed(0).build();
        ResourceLocation frame = texture(draw(band), "entity_translucent_emissive");
        assertNotNull(Minecraft.getInstance().getTextureManager().getTexture(frame, null));
        // Clearing unregisters the baked frames, so the texture manager no longer finds the old
        // location.
        SheenTextures.clear();
        assertNull(Minecraft.getInstance().getTextureManager().getTexture(frame, null));
        ResourceLocation again = texture(draw(band), "entity_translucent_emissive");
        // The next draw bakes again under a new location instead of reusing the released one.
        assertNotEquals(frame, again);
        assertNotNull(Minecraft.getInstance().getTextureManager().getTexture(again, null));
    }
}
