/*
 * Wraps a raw sheen byte block as one custom packet. The codec writes the array unchanged and
 * reads back every remaining byte, so there is no length prefix and SheenWire parses the contents.
 */
package syvinia.minecraft.mod.morecobble.net;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

/** Sheen-wire envelope over the {@code morecobble:sheen} channel; see {@link SheenWire}. */
public record SheenPayload(byte[] data) implements CustomPacketPayload {

    public static final CustomPacketPayload.Type<SheenPayload> TYPE =
            new CustomPacketPayload.Type<>(SheenWire.CHANNEL);

    public static final StreamCodec<FriendlyByteBuf, SheenPayload> CODEC = StreamCodec.of(
            (buf, payload) -> buf.writeBytes(payload.data),
            buf -> {
                final byte[] bytes = new byte[buf.readableBytes()];
                buf.readBytes(bytes);
                return new SheenPayload(bytes);
            });

    /**
     * The type ties this record to the morecobble:sheen channel, which the client registrar
     * matches against.
     */
    @Override
    public CustomPacketPayload.Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
