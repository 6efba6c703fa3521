/*
 * Mod entry point that runs the shared MoreCobble setup on every side, then hands the mod event
 * bus to the client wiring only when the running dist is a physical client.
 */
package syvinia.minecraft.mod.morecobble.neoforge;

import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.common.Mod;
import net.neoforged.fml.loading.FMLEnvironment;

import syvinia.minecraft.mod.morecobble.MoreCobble;

@Mod("morecobble")
public final class MorecobbleNeoForge {

    public MorecobbleNeoForge(final IEventBus modBus) {
        MoreCobble.init();

        if (FMLEnvironment.dist == Dist.CLIENT) {
            MorecobbleNeoForgeClient.init(modBus);
        }
    }
}
