/*
 * Tests the shimmer pass, which redraws the model with the morecobble_shimmer render type over the
 * base entity_cutout draw. Tests set species effects made from the ADDITIVE and OVERLAY bands and
 * render the shared entity or a GUI slot. They then compare the shimmer batches' vertices with the
 * base model's and check their blend and the shader uniforms taken from each band. Scopes, GUI
 * mode, the translucent fallback under Iris shaders and the cases that draw nothing follow; clear
 * removes all effects before each test.
 */
package syvinia.minecraft.mod.morecobble.shimmer;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static syvinia.minecraft.mod.morecobble.TestWorld.drawn;
import static syvinia.minecraft.mod.morecobble.TestWorld.positions;

import java.util.List;

import com.cobblemon.mod.common.client.gui.summary.widgets.PartySlotWidget;
import com.cobblemon.mod.common.entity.pokemon.PokemonEntity;

import dev.architectury.platform.Platform;

import net.irisshaders.iris.api.v0.IrisApi;
import net.minecraft.Util;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.resources.ResourceLocation;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import stubs.ClientHost;
import syvinia.minecraft.mod.morecobble.TestWorld;
import syvinia.minecraft.mod.morecobble.api.ShimmerAPI;
import syvinia.minecraft.mod.morecobble.api.ShimmerBand;
import syvinia.minecraft.mod.morecobble.api.ShimmerEffect;
import syvinia.minecraft.mod.morecobble.api.ShimmerScope;

/** Shimmer drawn over the model after each PosableModel.render. */
class ShimmerDrawTest {
    static PokemonEntity entity;
    /**
     * Direction (0, 0, 2) is expected in the shader as u_dir (0, 0, 1), normalised, and the second
     * colour has alpha 0x80.
     */
    static final ShimmerBand ADDITIVE = ShimmerBand.builder().direction(0, 0, 2).speed(0.25f).scale(3f).intensity(0.5f)
            .colors(0xFFFF0000, 0x8000FF00).build();
    static final ShimmerBand OVERLAY = ShimmerBand.builder().blend(ShimmerBand.BlendMode.OVERLAY).hardEdge(true).colors(0xFF0000FF).build();

    @BeforeAll
    static void start() throws Exception {
        entity = TestWorld.start();
    }

    @BeforeEach
    void clear() {
        ShimmerAPI.clearAll();
    }

    /**
     * Sets ADDITIVE alone under the given scope and returns only the shimmer batches of one world
     * draw.
     */
    static List<MultiBufferSource.BufferSource.Batch> shimmer(ShimmerScope scope) {
        ShimmerAPI.setSpeciesEffects(TestWorld.SPECIES, ShimmerEffect.of(scope, ADDITIVE));
        return drawn(ClientHost.drawWorld(entity), "morecobble_shimmer");
    }

    @Test
    void wholeModelIsRedrawnOncePerBandWithTheBandsUniformsAndBlend() {
        ShimmerAPI.setSpeciesEffects(TestWorld.SPECIES, ShimmerEffect.of(ADDITIVE, OVERLAY));
        List<MultiBufferSource.BufferSource.Batch> batches = ClientHost.drawWorld(entity);
        List<String> model = positions(drawn(batches, "entity_cutout").get(0).vertices());
        List<MultiBufferSource.BufferSource.Batch> shimmer = drawn(batches, "morecobble_shimmer");
        // One shimmer batch per band, in the bands' order, over a base model of 144 vertices.
        assertEquals(2, shimmer.size());
        assertEquals(144, model.size());
        for (MultiBufferSource.BufferSource.Batch batch : shimmer) {
            // Each shimmer batch repeats the base model's vertex positions in the same order and
            // binds the model's own texture, not a baked frame.
            assertEquals(model, positions(batch.vertices()));
            assertEquals(TestWorld.TEXTURE, batch.renderType().texture().orElseThrow());
        }
        MultiBufferSource.BufferSource.Batch additive = shimmer.get(0);
        assertEquals("770,1", additive.blend());
        assertArrayEquals(new float[]{0, 0, 1}, additive.uniforms().get("u_dir"));
        assertArrayEquals(new float[]{0.25f}, additive.uniforms().get("u_speed"));
        assertArrayEquals(new float[]{3f}, additive.uniforms().get("u_scale"));
        assertArrayEquals(new float[]{0.5f}, additive.uniforms().get("u_intensity"));
        assertArrayEquals(new float[]{0}, additive.uniforms().get("u_hard"));
        // Colours reach the shader as 0-to-1 floats per channel: 0xFFFF0000 gives 1, 0, 0, 1, and
        // alpha 0x80 = 128 gives 128/255, about 0.502. The two colours are expected in u_color0
        // and u_color7.
        assertArrayEquals(new float[]{2}, additive.uniforms().get("u_colorCount"));
        assertArrayEquals(new float[]{1, 0, 0, 1}, additive.uniforms().get("u_color0"));
        assertArrayEquals(new float[]{0, 1, 0, 128 / 255f}, additive.uniforms().get("u_color7"));
        assertArrayEquals(new float[]{10, 65, 6}, additive.uniforms().get("u_camera"));
        assertArrayEquals(new float[]{0}, additive.uniforms().get("u_guiMode"));
        MultiBufferSource.BufferSource.Batch overlay = shimmer.get(1);
        assertEquals("770,771", overlay.blend());
        assertArrayEquals(new float[]{1}, overlay.uniforms().get("u_hard"));
        // The overlay band's only colour, blue, is expected in u_color5, and its hard edge gives
        // u_hard 1.
        assertArrayEquals(new float[]{0, 0, 1, 1}, overlay.uniforms().get("u_color5"));
    }

    @Test
    void boneAndCubeScopesDrawOnlyTheirPart() {
        List<String> model = positions(drawn(ClientHost.drawWorld(entity), "entity_cutout").get(0).vertices());
        // base draw order: body's cubes 0, 1, 2, its rotated cube %body%0, then head's cube and ear's cube
        assertEquals(model.subList(96, 144), positions(shimmer(ShimmerScope.bone("head")).get(0).vertices()));
        assertEquals(model.subList(24, 48), positions(shimmer(ShimmerScope.cube("body", 1)).get(0).vertices()));
        // With the third argument true, slot 0 names the rotated cube in %body%0, vertices 72 to
        // 96.
        assertEquals(model.subList(72, 96), positions(shimmer(ShimmerScope.cube("body", 0, true)).get(0).vertices()));
        assertEquals(model.subList(120, 144), positions(shimmer(ShimmerScope.cube("ear", 0)).get(0).vertices()));
        // A missing bone, a plain slot past body's three cubes and a rotated slot past its one
        // cube each give no shimmer batch.
        assertTrue(shimmer(ShimmerScope.bone("tail")).isEmpty());
        assertTrue(shimmer(ShimmerScope.cube("body", 3)).isEmpty());
        assertTrue(shimmer(ShimmerScope.cube("body", 1, true)).isEmpty());
    }

    @Test
    void guiDrawSetsGuiModeWithThePoseScale() {
        ShimmerAPI.setSpeciesEffects(TestWorld.SPECIES, ShimmerEffect.of(ADDITIVE));
        MultiBufferSource.BufferSource buffers = new MultiBufferSource.BufferSource();
        new PartySlotWidget(TestWorld.pokemon()).renderWidget(new GuiGraphics(Minecraft.getInstance(), buffers), 0, 0, 0);
        buffers.endBatch();
        MultiBufferSource.BufferSource.Batch batch = drawn(buffers.drawn(), "morecobble_shimmer").get(0);
        // A GUI portrait draw sets u_guiMode 1, where world draws give 0, and passes the pose
        // scale, 24 here, as u_posScale.
        assertArrayEquals(new float[]{1}, batch.uniforms().get("u_guiMode"));
        assertArrayEquals(new float[]{24}, batch.uniforms().get("u_posScale"));
    }

    @Test
    void shaderPackDrawsTheTranslucentFallbackWithTheAnimatedPalette() {
        // Listing iris as loaded and turning its shaders on moves the pass to the translucent
        // fallback; the finally block turns shaders off and restores the nanosecond clock even
        // when an assertion fails.
        Platform.getModIds().add("iris");
        IrisApi.getInstance().getConfig().setShadersEnabledAndApply(true);
        Util.timeSource = () -> 3_500_000_000L;
        try {
            ShimmerAPI.setSpeciesEffects(TestWorld.SPECIES, ShimmerEffect.of(ShimmerBand.builder()
                    .colors(0xFFFF0000, 0xFF00FF00, 0xFF0000FF).speed(0.5f).intensity(0.6f).build()));
            List<MultiBufferSource.BufferSource.Batch> batches = ClientHost.drawWorld(entity);
            assertTrue(drawn(batches, "morecobble_shimmer").isEmpty());
            MultiBufferSource.BufferSource.Batch fallback = drawn(batches, "entity_translucent").get(0);
            // The fallback covers all 144 model vertices, with the animated colour as vertex
            // colour. A quarter of the way from blue to red gives red 255 × 0.25 ≈ 0x40 and blue
            // 255 × 0.75 ≈ 0xBF, and the alpha is 255 × 0.6 = 153 = 0x99.
            assertEquals(144, fallback.vertices().size());
            // at 3.5 s, phase 1.75: a quarter of the way from blue back to red, alpha 255 * 0.6
            assertEquals(0x994000BF, fallback.vertices().get(0).color());
        } finally {
            IrisApi.getInstance().getConfig().setShadersEnabledAndApply(false);
            Util.timeSource = System::nanoTime;
        }
    }

    @Test
    void nothingIsDrawnWithoutAMatchingEffectOrWithoutShaderAndPack() {
        ShimmerAPI.setSpeciesEffects(ResourceLocation.parse("test:other"), ShimmerEffect.of(ADDITIVE));
        // An effect for another species adds nothing: only the base entity_cutout batch is drawn.
        assertEquals(List.of("entity_cutout"), ClientHost.drawWorld(entity).stream().map(b -> b.renderType().toString()).toList());
        ShimmerAPI.setSpeciesEffects(TestWorld.SPECIES, ShimmerEffect.of(ADDITIVE));
        // With no shimmer shader set, the pass draws nothing either; the finally block puts the
        // host's first registered shader back.
        ShimmerRenderType.setShader(null);
        try {
            assertEquals(List.of("entity_cutout"), ClientHost.drawWorld(entity).stream().map(b -> b.renderType().toString()).toList());
        } finally {
            ShimmerRenderType.setShader(TestWorld.host.shaders.get(0));
        }
    }
}
