/*
 * Wraps one raw Shimmer datagram as a custom packet payload: the codec copies the bytes through
 * unchanged, and ShimmerWire.apply parses them later.
 */
package syvinia.minecraft.mod.morecobble.net;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

/** Opaque payload; the body is the {@link ShimmerWire} format. */
public record ShimmerPayload(byte[] data) implements CustomPacketPayload {

    public static final CustomPacketPayload.Type<ShimmerPayload> TYPE =
            new CustomPacketPayload.Type<>(ShimmerWire.CHANNEL);

    public static final StreamCodec<FriendlyByteBuf, ShimmerPayload> CODEC =
            StreamCodec.of(
                    (buf, p) -> buf.writeBytes(p.data),
                    buf -> {
                        // Decoding takes every remaining readable byte, so the body must end the
                        // buffer; an empty body gives a zero-length array.
                        byte[] bytes = new byte[buf.readableBytes()];
                        buf.readBytes(bytes);
                        return new ShimmerPayload(bytes);
                    });

    @Override
    public CustomPacketPayload.Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
