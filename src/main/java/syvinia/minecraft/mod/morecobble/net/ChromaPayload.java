/*
 * Wraps a raw chroma byte block as one custom packet. The codec writes the array unchanged and
 * reads back every remaining byte, so there is no length prefix and ChromaWire parses the
 * contents.
 */
package syvinia.minecraft.mod.morecobble.net;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

/** Chroma-wire envelope over the {@code morecobble:chroma} channel; see {@link ChromaWire}. */
public record ChromaPayload(byte[] data) implements CustomPacketPayload {

    public static final CustomPacketPayload.Type<ChromaPayload> TYPE =
            new CustomPacketPayload.Type<>(ChromaWire.CHANNEL);

    public static final StreamCodec<FriendlyByteBuf, ChromaPayload> CODEC = StreamCodec.of(
            (buf, payload) -> buf.writeBytes(payload.data),
            buf -> {
                // The rest of the buffer is the whole payload: for example, a 2-byte CLEAR_ALL
                // message yields a 2-byte array.
                final byte[] bytes = new byte[buf.readableBytes()];
                buf.readBytes(bytes);
                return new ChromaPayload(bytes);
            });

    @Override
    public CustomPacketPayload.Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
