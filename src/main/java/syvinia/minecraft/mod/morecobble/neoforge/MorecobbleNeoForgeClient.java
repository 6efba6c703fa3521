/*
 * Registers the client-only listeners: a deferred per-face UV registration at client setup, the
 * shimmer shader, four server-to-client payload channels, and a per-tick particle cleanup. Each
 * payload handler copies the payload's bytes and queues a task that decodes and applies them with
 * the matching Wire class. A decode failure is logged as a warning inside that task, so the
 * exception goes no further. Loading-time listeners go on the mod bus, while the tick cleanup goes
 * on the game-wide NeoForge bus.
 */
package syvinia.minecraft.mod.morecobble.neoforge;

import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.logging.LogUtils;

import java.io.IOException;

import net.minecraft.client.renderer.ShaderInstance;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.event.lifecycle.FMLClientSetupEvent;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.RegisterShadersEvent;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;

import org.slf4j.Logger;

import syvinia.minecraft.mod.morecobble.net.ChromaPayload;
import syvinia.minecraft.mod.morecobble.net.ChromaWire;
import syvinia.minecraft.mod.morecobble.net.ParticlePayload;
import syvinia.minecraft.mod.morecobble.net.ParticleWire;
import syvinia.minecraft.mod.morecobble.net.SheenPayload;
import syvinia.minecraft.mod.morecobble.net.SheenWire;
import syvinia.minecraft.mod.morecobble.net.ShimmerPayload;
import syvinia.minecraft.mod.morecobble.net.ShimmerWire;
import syvinia.minecraft.mod.morecobble.shimmer.ParticleManager;
import syvinia.minecraft.mod.morecobble.shimmer.ShimmerRenderType;
import syvinia.minecraft.mod.morecobble.uv.PerFaceUv;

/**
 * NeoForge client-side wiring, kept in its own class so it is only loaded
 * on a physical client.
 */
final class MorecobbleNeoForgeClient {

    private static final Logger LOGGER = LogUtils.getLogger();

    private MorecobbleNeoForgeClient() {}

    static void init(final IEventBus modBus) {
        // Client setup can run off the main thread, so enqueueWork defers PerFaceUv.register to
        // the main thread.
        modBus.addListener((FMLClientSetupEvent e) -> e.enqueueWork(PerFaceUv::register));

        modBus.addListener((RegisterShadersEvent e) -> {
            try {
                // The shader is built for the NEW_ENTITY vertex format, and once it is loaded the
                // instance is handed to ShimmerRenderType.setShader through the callback.
                e.registerShader(new ShaderInstance(e.getResourceProvider(), ShimmerRenderType.SHADER_ID,
                        DefaultVertexFormat.NEW_ENTITY), ShimmerRenderType::setShader);
            } catch (IOException ex) {
                // Rethrown unchecked because the listener lambda cannot throw IOException, so a
                // failed shader load surfaces instead of leaving the shimmer shader unset.
                throw new RuntimeException("[Morecobble] Failed to load shimmer shader", ex);
            }
        });
        modBus.addListener(
                (RegisterPayloadHandlersEvent e) -> {
                    // Channel version "1" with optional(), so a peer that does not have these
                    // channels is not required to register them.
                    final var registrar = e.registrar("1").optional();
                    // All four registrations follow one pattern: play phase, server to client,
                    // differing only in payload type, codec and decoder.
                    registrar.playToClient(
                            ShimmerPayload.TYPE,
                            ShimmerPayload.CODEC,
                            (payload, ctx) -> {
                                // Take the bytes now, then apply them on the client thread.
                                final byte[] data = payload.data();
                                ctx.enqueueWork(() -> {
                                    try {
                                        // ShimmerWire.apply reads the whole byte array, and any
                                        // exception it throws is caught below.
                                        ShimmerWire.apply(data);
                                    } catch (final Exception ex) {
                                        // The payload is dropped after logging, and state already
                                        // applied stays as it was.
                                        LOGGER.warn("[Morecobble] Failed to apply shimmer payload", ex);
                                    }
                                });
                            });
                    registrar.playToClient(
                            SheenPayload.TYPE,
                            SheenPayload.CODEC,
                            (payload, ctx) -> {
                                final byte[] data = payload.data();
                                ctx.enqueueWork(() -> {
                                    try {
                                        // SheenWire throws IOException for any version byte other
                                        // than 1 or a string length outside 0..256, and both cases
                                        // end up in this warning.
                                        SheenWire.apply(data);
                                    } catch (final Exception ex) {
                                        LOGGER.warn("[Morecobble] Failed to apply sheen payload", ex);
                                    }
                                });
                            });
                    registrar.playToClient(
                            ChromaPayload.TYPE,
                            ChromaPayload.CODEC,
                            (payload, ctx) -> {
                                final byte[] data = payload.data();
                                ctx.enqueueWork(() -> {
                                    try {
                                        // ChromaWire clamps the effect count to 64 and the band
                                        // count to 16, and reads and drops any extra bands, so
                                        // only a malformed string or a truncated payload reaches
                                        // this catch.
                                        ChromaWire.apply(data);
                                    } catch (final Exception ex) {
                                        LOGGER.warn("[Morecobble] Failed to apply chroma payload", ex);
                                    }
                                });
                            });
                    registrar.playToClient(
                            ParticlePayload.TYPE,
                            ParticlePayload.CODEC,
                            (payload, ctx) -> {
                                final byte[] data = payload.data();
                                ctx.enqueueWork(() -> {
                                    try {
                                        // An op byte of 2 makes ParticleWire call
                                        // ParticleAPI.clearAll and read nothing more.
                                        ParticleWire.apply(data);
                                    } catch (final Exception ex) {
                                        LOGGER.warn("[Morecobble] Failed to apply particle payload", ex);
                                    }
                                });
                            });
                });

        // This listener is on the game bus rather than the mod bus, so ParticleManager.tickCleanup
        // runs after every client tick.
        NeoForge.EVENT_BUS.addListener((ClientTickEvent.Post e) -> ParticleManager.tickCleanup());
    }
}
