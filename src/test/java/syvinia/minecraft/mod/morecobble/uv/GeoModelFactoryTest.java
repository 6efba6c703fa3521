/*
 * Loads the test resource pack once through ClientHost.start and checks the ModelPart trees that
 * the model repository builds with the mod's factory. It covers per-face UV rectangles, fractional
 * box UV offsets, unchanged integer models and a broken file. The helpers walk bones and cubes
 * through the mod's accessor mixins. rect turns a face's vertex UVs back into a pixel rectangle so
 * that expectations can be written in texture pixels.
 */
package syvinia.minecraft.mod.morecobble.uv;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import com.cobblemon.mod.common.client.render.models.blockbench.TexturedModel;
import com.cobblemon.mod.common.client.render.models.blockbench.repository.VaryingModelRepository;

import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.core.Direction;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.api.distmarker.Dist;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import stubs.ClientHost;
import syvinia.minecraft.mod.morecobble.mixin.ModelPartAccessor;
import syvinia.minecraft.mod.morecobble.mixin.ModelPartCubeAccessor;

/** Per-face and decimal UVs, through the factory the mod registers, as Cobblemon loads models. */
class GeoModelFactoryTest {
    static Path pack;
    static String log;

    @BeforeAll
    static void load() throws Exception {
        pack = Path.of(GeoModelFactoryTest.class.getResource("/pack").toURI());
        PrintStream err = System.err;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Standard error is redirected only while the pack loads and is restored in finally, so
        // log holds just the loading messages that the broken-model test checks.
        System.setErr(new PrintStream(out, true));
        try {
            ClientHost.start(Dist.CLIENT, List.of(pack), List.of());
        } finally {
            System.setErr(err);
        }
        log = out.toString();
    }

    static ModelPart model(String name) {
        // Models are keyed test:<name>.geo; a name that was not loaded gives null from the map,
        // and the next lookup fails on it.
        return (ModelPart) VaryingModelRepository.INSTANCE.getTexturedModels().get(ResourceLocation.parse("test:" + name + ".geo"));
    }

    static ModelPart part(ModelPart parent, String name) {
        return ((ModelPartAccessor) parent).morecobble$children().get(name);
    }

    static ModelPart.Cube cube(ModelPart part, int slot) {
        return ((ModelPartAccessor) part).morecobble$cubes().get(slot);
    }

    static boolean marked(ModelPart.Cube cube) {
        return ((UvOverriddenCube) cube).morecobble$isUvOverridden();
    }

    /** The face's UV rectangle in pixels of the 64x32 texture: u0, v0, u1, v1. */
    static float[] rect(ModelPart.Cube cube, Direction face) {
        for (ModelPart.Polygon polygon : ((ModelPartCubeAccessor) cube).morecobble$polygons()) {
            // Takes the first polygon whose normal lies nearest the asked face; u and v are
            // fractions of the texture, so × 64 and × 32 give pixels, for example u 0.125 gives 8.
            if (Direction.getNearest(polygon.normal.x(), polygon.normal.y(), polygon.normal.z()) != face) continue;
            // Starting at MAX_VALUE and -MAX_VALUE lets the first vertex set both bounds, and min
            // and max make the rectangle independent of vertex order and of flipped UVs.
            float[] r = {Float.MAX_VALUE, Float.MAX_VALUE, -Float.MAX_VALUE, -Float.MAX_VALUE};
            for (ModelPart.Vertex v : polygon.vertices) {
                r[0] = Math.min(r[0], v.u * 64);
                r[1] = Math.min(r[1], v.v * 32);
                r[2] = Math.max(r[2], v.u * 64);
                r[3] = Math.max(r[3], v.v * 32);
            }
            return r;
        }
        throw new AssertionError("no " + face + " face");
    }

    @Test
    void perFaceCubeCarriesTheGivenRectanglesAndKeepsBoxUvElsewhere() {
        ModelPart.Cube cube = cube(part(part(model("uv"), "root"), "body"), 0);
        assertTrue(marked(cube));
        assertArrayEquals(new float[]{8, 4, 12, 8}, rect(cube, Direction.NORTH), 1e-4f);
        // "east" in the file is the baked WEST face
        assertArrayEquals(new float[]{20, 0, 26, 3}, rect(cube, Direction.WEST), 1e-4f);
        // an unnamed face keeps the box UV of the placeholder [0, 0]
        assertArrayEquals(new float[]{4, 0, 8, 4}, rect(cube, Direction.DOWN), 1e-4f);
    }

    @Test
    void fractionalBoxUvShiftsEveryFaceByTheFraction() {
        ModelPart body = part(part(model("uv"), "root"), "body");
        ModelPart plainBody = part(part(model("plain"), "root"), "body");
        ModelPart.Cube cube = cube(body, 1);
        assertTrue(marked(cube));
        for (Direction face : Direction.values()) {
            float[] plain = rect(cube(plainBody, 1), face);
            // Every face of slot 1 is expected 0.5 pixel further in u and 0.25 pixel further in v
            // than the same cube of the plain model, for example a plain u0 of 8 becomes 8.5.
            assertArrayEquals(new float[]{plain[0] + 0.5f, plain[1] + 0.25f, plain[2] + 0.5f, plain[3] + 0.25f}, rect(cube, face), 1e-4f);
        }
        // a rotated cube is found by its %bone%n part
        ModelPart.Cube rotated = cube(part(body, "%body%0"), 0);
        assertTrue(marked(rotated));
        float[] plain = rect(cube(part(plainBody, "%body%0"), 0), Direction.NORTH);
        assertEquals(plain[0] + 0.5f, rect(rotated, Direction.NORTH)[0], 1e-4f);
        // Slot 2 gets no override and stays unmarked.
        assertFalse(marked(cube(body, 2)));
    }

    @Test
    void integerUvModelLoadsUnchangedAndBrokenFileGivesNull() throws Exception {
        ModelPart loaded = part(part(model("plain"), "root"), "body");
        String text = Files.readString(pack.resolve("assets/test/bedrock/pokemon/models/plain.geo.json"));
        // The reference is baked straight from the file's text with TexturedModel, outside the
        // repository, so the loaded plain model must match it face by face, with exact float
        // equality and no cube marked.
        ModelPart reference = part(part(TexturedModel.Companion.from(text).create().bakeRoot(), "root"), "body");
        for (int slot = 0; slot < 3; slot++) {
            assertFalse(marked(cube(loaded, slot)));
            for (Direction face : Direction.values()) {
                assertArrayEquals(rect(cube(reference, slot), face), rect(cube(loaded, slot), face));
            }
        }
        assertFalse(VaryingModelRepository.INSTANCE.getTexturedModels().containsKey(ResourceLocation.parse("test:broken.geo")));
        // The broken file is left out of the repository, and its failure is reported on standard
        // error, which load captured.
        assertTrue(log.contains("per-face UV factory failed for test:bedrock/pokemon/models/broken.geo.json"), log);
    }
}
