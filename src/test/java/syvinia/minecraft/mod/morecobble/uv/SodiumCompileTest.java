/*
 * With sodium in the mod list, compiles slot 0 and slot 2 of the uv model's body into a consumer
 * that records each vertex's UV and the name of the method that emitted it. The expected list is
 * every polygon vertex of the cube in order, so equality proves each vertex is emitted exactly
 * once. Slot 0, the overridden cube, must come from a method whose name contains
 * honorOverriddenUv, and slot 2 from compile.
 */
package syvinia.minecraft.mod.morecobble.uv;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import com.cobblemon.mod.common.client.render.models.blockbench.repository.VaryingModelRepository;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.api.distmarker.Dist;

import org.junit.jupiter.api.Test;

import stubs.ClientHost;
import syvinia.minecraft.mod.morecobble.mixin.ModelPartAccessor;
import syvinia.minecraft.mod.morecobble.mixin.ModelPartCubeAccessor;

/** With Sodium loaded, an overridden cube is emitted once, by the mod's own loop. */
class SodiumCompileTest {
    record Emitted(String by, float u, float v) {}

    @Test
    void overriddenCubeIsEmittedOnceByTheModAndPlainCubeByTheOriginalCompile() throws Exception {
        ClientHost.start(Dist.CLIENT, List.of(Path.of(getClass().getResource("/pack").toURI())), List.of("sodium"));
        ModelPart root = (ModelPart) VaryingModelRepository.INSTANCE.getTexturedModels().get(ResourceLocation.parse("test:uv.geo"));
        ModelPart body = ((ModelPartAccessor) ((ModelPartAccessor) root).morecobble$children().get("root")).morecobble$children().get("body");
        for (int slot : new int[]{0, 2}) {
            ModelPart.Cube cube = ((ModelPartAccessor) body).morecobble$cubes().get(slot);
            List<Emitted> emitted = new ArrayList<>();
            VertexConsumer consumer = (x, y, z, color, u, v, overlay, light, nx, ny, nz) -> emitted.add(new Emitted(
                    StackWalker.getInstance().walk(frames -> frames.skip(1).findFirst().orElseThrow().getMethodName()), u, v));
            cube.compile(new PoseStack().last(), consumer, 0xF000F0, 0, -1);
            List<Emitted> expected = new ArrayList<>();
            // For slot 0 the caller is taken from the first recorded vertex, and the name check at
            // the end is what pins it down.
            String by = slot == 0 ? emitted.get(0).by() : "compile";
            for (ModelPart.Polygon polygon : ((ModelPartCubeAccessor) cube).morecobble$polygons()) {
                for (ModelPart.Vertex vertex : polygon.vertices) expected.add(new Emitted(by, vertex.u, vertex.v));
            }
            assertEquals(expected, emitted);
            assertEquals(slot == 0, by.contains("honorOverriddenUv"), by);
        }
    }
}
