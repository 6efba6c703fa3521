// Stand-in of NeoForge's NetworkRegistry and of the client connection: the registered play-to-client
// channels, and the delivery of a packet body to its channel's codec and handler.
package net.neoforged.neoforge.network.registration;

import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.CompletableFuture;

import com.mojang.logging.LogUtils;

import io.netty.buffer.Unpooled;

import net.minecraft.client.Minecraft;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.neoforge.network.handling.IPayloadContext;
import net.neoforged.neoforge.network.handling.IPayloadHandler;

import org.slf4j.Logger;

/**
 * Channels sit in one static map keyed by id string; version and optional are stored but never
 * negotiated, unlike NeoForge, which checks them against the other side.
 */
public final class NetworkRegistry {
    private static final Logger LOGGER = LogUtils.getLogger();

    public record Channel<T extends CustomPacketPayload>(CustomPacketPayload.Type<T> type,
            StreamCodec<? super RegistryFriendlyByteBuf, T> codec, IPayloadHandler<T> handler, String version, boolean optional) {}

    private static final Map<String, Channel<?>> CHANNELS = new TreeMap<>();
    /**
     * One shared context serves every packet and offers only enqueueWork on the Minecraft
     * executor.
     */
    private static final IPayloadContext CLIENT_CONTEXT = work -> CompletableFuture.runAsync(work, Minecraft.getInstance());

    private NetworkRegistry() {}

    static <T extends CustomPacketPayload> void register(CustomPacketPayload.Type<T> type,
            StreamCodec<? super RegistryFriendlyByteBuf, T> codec, IPayloadHandler<T> handler, String version, boolean optional) {
        if (CHANNELS.containsKey(type.id().toString())) throw new IllegalArgumentException("Duplicate channel " + type.id());
        CHANNELS.put(type.id().toString(), new Channel<>(type, codec, handler, version, optional));
    }

    public static Map<String, Channel<?>> channels() {
        return CHANNELS;
    }

    /** Decodes a packet body received on a channel and hands it to that channel's handler. */
    public static void handlePacket(ResourceLocation channel, byte[] body) {
        Channel<?> registered = CHANNELS.get(channel.toString());
        if (registered == null) {
            LOGGER.warn("Dropped a packet on unregistered channel {}", channel);
            return;
        }
        deliver(registered, body);
    }

    private static <T extends CustomPacketPayload> void deliver(Channel<T> channel, byte[] body) {
        T payload = channel.codec().decode(new RegistryFriendlyByteBuf(Unpooled.wrappedBuffer(body)));
        channel.handler().handle(payload, CLIENT_CONTEXT);
    }
}
