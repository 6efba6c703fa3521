/*
 * Starts the mod on a physical client through ClientHost and checks what startup leaves behind:
 * the welcome banner on standard error, one loaded mod, the mod's factory for .geo.json models,
 * the four morecobble channels, the shimmer shader with its uniforms, and mixins applied to host
 * classes. Standard error is swapped for an in-memory stream only around start, so the banner can
 * be searched afterwards.
 */
package syvinia.minecraft.mod.morecobble;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.List;
import java.util.Map;
import java.util.Set;

import com.cobblemon.mod.common.client.render.models.blockbench.repository.VaryingModelRepository;

import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.renderer.ShaderInstance;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.neoforge.network.registration.NetworkRegistry;

import org.junit.jupiter.api.Test;

import stubs.ClientHost;
import syvinia.minecraft.mod.morecobble.mixin.ModelPartAccessor;
import syvinia.minecraft.mod.morecobble.shimmer.ShimmerRenderType;

/** The mod started on a physical client. */
class ModStartTest {
    @Test
    void clientStartRegistersEveryListenerAndLoadsTheShader() throws Exception {
        PrintStream err = System.err;
        ByteArrayOutputStream log = new ByteArrayOutputStream();
        // Autoflush is on so each line written during start reaches the buffer before it is read.
        System.setErr(new PrintStream(log, true));
        ClientHost host;
        try {
            host = ClientHost.start(Dist.CLIENT, List.of(), List.of());
        } finally {
            // Restored in finally so a start that throws cannot leave standard error captured for
            // later tests.
            System.setErr(err);
        }
        assertTrue(log.toString().contains("[\u00a7aMoreCobble\u00a7f]"), "the welcome banner is logged");
        assertEquals(1, host.mods.size());
        // The factory class must come from the mod's uv package, which shows the mod put its own
        // factory in place for .geo.json models.
        assertTrue(VaryingModelRepository.INSTANCE.getFactories().get(".geo.json").getClass().getName()
                .startsWith("syvinia.minecraft.mod.morecobble.uv."));
        assertEquals(Set.of("morecobble:chroma", "morecobble:particle", "morecobble:sheen", "morecobble:shimmer"),
                NetworkRegistry.channels().keySet());
        assertTrue(ShimmerRenderType.ready());
        ShaderInstance shader = host.shaders.get(0);
        assertEquals("morecobble:shimmer", shader.getName());
        // u_color0 and u_color7 bracket the colour uniforms, matching the cap of eight colours
        // that band builders keep.
        for (String uniform : List.of("u_dir", "u_camera", "u_speed", "u_scale", "u_intensity", "u_posScale", "u_time",
                "u_guiMode", "u_hard", "u_colorCount", "u_color0", "u_color7")) {
            assertNotNull(shader.getUniform(uniform), uniform);
        }
        // the mod's mixins are applied to the host's classes
        assertNotNull(((ModelPartAccessor) new ModelPart(List.of(), Map.of())).morecobble$children());
    }
}
