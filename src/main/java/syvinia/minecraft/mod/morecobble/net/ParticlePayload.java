/*
 * Wraps a raw particle byte block as one custom packet. The codec writes the array unchanged and
 * reads back every remaining byte, so there is no length prefix and ParticleWire parses the
 * contents.
 */
package syvinia.minecraft.mod.morecobble.net;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

/** Particle-wire envelope over the {@code morecobble:particle} channel; see {@link ParticleWire}. */
public record ParticlePayload(byte[] data) implements CustomPacketPayload {

    public static final CustomPacketPayload.Type<ParticlePayload> TYPE =
            new CustomPacketPayload.Type<>(ParticleWire.CHANNEL);

    public static final StreamCodec<FriendlyByteBuf, ParticlePayload> CODEC = StreamCodec.of(
            (buf, payload) -> buf.writeBytes(payload.data),
            buf -> {
                // The array is sized from the bytes left in the buffer, so an empty buffer gives
                // an empty array, which fails later when the version byte is read.
                final byte[] bytes = new byte[buf.readableBytes()];
                buf.readBytes(bytes);
                return new ParticlePayload(bytes);
            });

    @Override
    public CustomPacketPayload.Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
