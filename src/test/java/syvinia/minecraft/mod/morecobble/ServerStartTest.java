/*
 * Starts the mod on a dedicated server and checks that client-only setup never takes effect: no
 * network channels are registered and the .geo.json factory is not one of the mod's classes.
 */
package syvinia.minecraft.mod.morecobble;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import com.cobblemon.mod.common.client.render.models.blockbench.repository.VaryingModelRepository;

import net.minecraft.client.Minecraft;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.fml.event.lifecycle.FMLClientSetupEvent;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.network.registration.NetworkRegistry;

import org.junit.jupiter.api.Test;

import stubs.ClientHost;

/** On a dedicated server the mod starts, and nothing client-side is registered. */
class ServerStartTest {
    @Test
    void dedicatedServerRegistersNothingClientSide() throws Exception {
        ClientHost host = ClientHost.start(Dist.DEDICATED_SERVER, List.of(), List.of());
        assertEquals(1, host.mods.size());
        // The client setup and payload events are posted by hand and queued tasks are run, so the
        // checks below show the mod ignores these events on a server, not merely that they never
        // arrived.
        host.modBus.post(new FMLClientSetupEvent(Minecraft.getInstance()));
        host.modBus.post(new RegisterPayloadHandlersEvent());
        Minecraft.getInstance().runAllTasks();
        assertTrue(NetworkRegistry.channels().isEmpty());
        assertFalse(VaryingModelRepository.INSTANCE.getFactories().get(".geo.json").getClass().getName()
                .startsWith("syvinia."));
    }
}
