/*
 * Feeds hand-built packet bodies through NetworkRegistry.handlePacket to the handlers the mod
 * registers on its four channels, then reads the effect APIs back. A message is a version byte, an
 * op byte and a target kind byte with its species string or UUID, then for SET an effect count and
 * effect bodies; str writes an int byte length and UTF-8 bytes. Handlers only queue work, so each
 * test ticks Minecraft before checking, and a clear-all ends each channel so the next starts
 * empty.
 */
package syvinia.minecraft.mod.morecobble.net;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;
import java.util.function.BooleanSupplier;
import java.util.function.Function;

import net.minecraft.client.Minecraft;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.neoforge.network.registration.NetworkRegistry;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import stubs.ClientHost;
import syvinia.minecraft.mod.morecobble.api.ChromaAPI;
import syvinia.minecraft.mod.morecobble.api.ParticleAPI;
import syvinia.minecraft.mod.morecobble.api.SheenAPI;
import syvinia.minecraft.mod.morecobble.api.ShimmerAPI;

/** Packet bodies on the four channels, through the handlers the mod registers. */
class ChannelsTest {
    static final ResourceLocation SPECIES = ResourceLocation.parse("cobblemon:sample");
    static final UUID ENTITY = UUID.fromString("00000000-0000-0000-0000-00000000000e");
    static final UUID POKEMON = UUID.fromString("00000000-0000-0000-0000-00000000000f");

    /** A channel: its name, the body of one SET effect, what the API answers for a target (as text), and its emptiness. */
    record Channel(String name, byte[] effect, Function<Object[], String> lookup, BooleanSupplier empty) {}

    /**
     * Each effect body starts with a scope byte (0 whole model, 1 bone with a name, 2 cube with
     * name, slot int and rotated byte), then an entry count and the entries: bands for shimmer,
     * sheen and chroma, emitters for particle. The lookup renders the effects for a target as text
     * of the scope and two fields of the first entry.
     */
    static List<Channel> channels() throws IOException {
        return List.of(
                new Channel("shimmer", body(out -> {
                    // Shimmer band: six floats, the fourth of which, 0.75, reads back as speed,
                    // then a blend byte (1 reads back as OVERLAY), another byte, a colour count of
                    // one and the colour.
                    out.writeByte(1); str(out, "head"); out.writeInt(1);
                    floats(out, 0, 2, 0, 0.75f, 1.5f, 0.6f); out.writeByte(1); out.writeByte(1); out.writeInt(1); out.writeInt(0xFFFF0000);
                }), t -> ShimmerAPI.effectsFor((ResourceLocation) t[0], (UUID) t[1], (UUID) t[2]).stream()
                        .map(e -> e.scope() + " " + e.bands().get(0).speed() + " " + e.bands().get(0).blend()).toList().toString(),
                        ShimmerAPI::isEmpty),
                new Channel("sheen", body(out -> {
                    out.writeByte(0); out.writeInt(1);
                    // Sheen uses the same band layout; blend byte 1 here reads back as REPLACE and
                    // the following byte 0 as hardEdge false.
                    floats(out, 1, 0, 0, 0.5f, 0.15f, 0.5f); out.writeByte(1); out.writeByte(0); out.writeInt(1); out.writeInt(-1);
                }), t -> SheenAPI.effectsFor((ResourceLocation) t[0], (UUID) t[1], (UUID) t[2]).stream()
                        .map(e -> e.scope() + " " + e.bands().get(0).blend() + " " + e.bands().get(0).hardEdge()).toList().toString(),
                        SheenAPI::isEmpty),
                new Channel("chroma", body(out -> {
                    out.writeByte(2); str(out, "body"); out.writeInt(3); out.writeByte(1); out.writeInt(1);
                    // Chroma band: four floats starting with hue 0.25, then an animate byte.
                    floats(out, 0.25f, 0.2f, 1, 1); out.writeByte(1);
                }), t -> ChromaAPI.effectsFor((ResourceLocation) t[0], (UUID) t[1], (UUID) t[2]).stream()
                        .map(e -> e.scope() + " " + e.bands().get(0).hue() + " " + e.bands().get(0).animate()).toList().toString(),
                        ChromaAPI::isEmpty),
                new Channel("particle", body(out -> {
                    out.writeByte(0); out.writeInt(1); str(out, "cobblemon:sparkle"); floats(out, 2);
                }), t -> ParticleAPI.effectsFor((ResourceLocation) t[0], (UUID) t[1], (UUID) t[2]).stream()
                        .map(e -> e.scope() + " " + e.emitters().get(0).effect() + " " + e.emitters().get(0).speed()).toList().toString(),
                        ParticleAPI::isEmpty));
    }

    interface Writer {
        void write(DataOutputStream out) throws IOException;
    }

    static byte[] body(Writer writer) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        writer.write(out);
        return bytes.toByteArray();
    }

    static void str(DataOutputStream out, String text) throws IOException {
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        out.writeInt(bytes.length);
        out.write(bytes);
    }

    static void floats(DataOutputStream out, float... values) throws IOException {
        for (float v : values) out.writeFloat(v);
    }

    /** A SET (op 0) or CLEAR (op 1) for a target: the species id, or an entity or Pokémon UUID. */
    static byte[] message(int version, int op, Object target, byte[] effect) throws IOException {
        return body(out -> {
            out.writeByte(version);
            out.writeByte(op);
            if (target instanceof ResourceLocation species) {
                out.writeByte(0);
                str(out, species.toString());
            } else {
                // Kind 0 is a species, 1 an entity and 2 a Pokémon; the choice compares the target
                // by identity with ENTITY.
                out.writeByte(target == ENTITY ? 1 : 2);
                out.writeLong(((UUID) target).getMostSignificantBits());
                out.writeLong(((UUID) target).getLeastSignificantBits());
            }
            // Only SET carries effects; the count written here is always 1, which a test patches
            // when it appends more effects.
            if (op == 0) {
                out.writeInt(1);
                out.write(effect);
            }
        });
    }

    static void send(Channel channel, byte[] body) {
        // Delivers the body as if it arrived on morecobble:<name>, through the handler registered
        // at start.
        NetworkRegistry.handlePacket(ResourceLocation.fromNamespaceAndPath("morecobble", channel.name()), body);
    }

    @BeforeAll
    static void start() throws Exception {
        ClientHost.start(Dist.CLIENT, List.of(), List.of());
    }

    @Test
    void setClearAndClearAllReachEachApiOnTheClientThread() throws IOException {
        for (Channel channel : channels()) {
            for (Object target : List.of(SPECIES, ENTITY, POKEMON)) send(channel, message(1, 0, target, channel.effect()));
            // Three SETs were sent but nothing has ticked, so the API must still be empty: the
            // change is deferred to the client thread.
            assertTrue(channel.empty().getAsBoolean(), channel.name() + ": applied only on the client thread");
            // The tick runs the queued work, after which the species, entity and Pokémon targets
            // all hold the same decoded effect.
            Minecraft.getInstance().tick();
            String species = channel.lookup().apply(new Object[]{SPECIES, null, null});
            assertEquals(species, channel.lookup().apply(new Object[]{null, ENTITY, null}));
            assertEquals(species, channel.lookup().apply(new Object[]{null, null, POKEMON}));
            assertEquals(switch (channel.name()) {
                case "shimmer" -> "[BonePart[boneName=head] 0.75 OVERLAY]";
                case "sheen" -> "[WholeModel[] REPLACE false]";
                case "chroma" -> "[Cube[boneName=body, slot=3, rotated=true] 0.25 true]";
                default -> "[WholeModel[] cobblemon:sparkle 2.0]";
            }, species);

            // CLEAR on the entity empties only that layer; the Pokémon layer set earlier is
            // untouched.
            send(channel, message(1, 1, ENTITY, null));
            Minecraft.getInstance().tick();
            assertEquals("[]", channel.lookup().apply(new Object[]{null, ENTITY, null}));
            assertEquals(species, channel.lookup().apply(new Object[]{null, null, POKEMON}));

            // Version 1 with op 2 clears every layer of that channel's API.
            send(channel, new byte[]{1, 2});
            Minecraft.getInstance().tick();
            assertTrue(channel.empty().getAsBoolean(), channel.name());
        }
    }

    @Test
    void entriesOverTheCapsAreSkippedSoTheNextEffectStillDecodes() throws IOException {
        for (Channel channel : channels()) {
            // An effect whose entry count of 17, and for shimmer and sheen a colour count of 9, go
            // over the caps; the decoder must still read past the extra entries, or the second
            // effect would be read from the wrong offset.
            byte[] overCaps = body(out -> {
                out.writeByte(0); out.writeInt(17);
                for (int band = 0; band < 17; band++) {
                    switch (channel.name()) {
                        case "chroma" -> { floats(out, 0.5f, 0.2f, 1, 1); out.writeByte(0); }
                        case "particle" -> { str(out, "cobblemon:sparkle"); floats(out, 1); }
                        default -> {
                            floats(out, 0, 1, 0, 0.5f, 1, 1); out.writeByte(0); out.writeByte(0); out.writeInt(9);
                            for (int colour = 0; colour < 9; colour++) out.writeInt(0xFF0000FF);
                        }
                    }
                }
            });
            byte[] two = message(1, 0, ENTITY, body(out -> { out.write(overCaps); out.write(channel.effect()); }));
            // Version, op and kind take bytes 0 to 2, the UUID bytes 3 to 18 and the count int
            // bytes 19 to 22, so byte 22 is the count's low byte and this turns 1 into 2.
            two[22] = 2; // effect count
            send(channel, two);
            Minecraft.getInstance().tick();
            // The first effect keeps its leading entries, with blend byte 0 reading back as
            // ADDITIVE and chroma animate byte 0 as false, and the original effect follows intact.
            assertEquals(switch (channel.name()) {
                case "shimmer" -> "[WholeModel[] 0.5 ADDITIVE, BonePart[boneName=head] 0.75 OVERLAY]";
                case "sheen" -> "[WholeModel[] ADDITIVE false, WholeModel[] REPLACE false]";
                case "chroma" -> "[WholeModel[] 0.5 false, Cube[boneName=body, slot=3, rotated=true] 0.25 true]";
                default -> "[WholeModel[] cobblemon:sparkle 1.0, WholeModel[] cobblemon:sparkle 2.0]";
            }, channel.lookup().apply(new Object[]{null, ENTITY, null}), channel.name());
            send(channel, new byte[]{1, 2});
            Minecraft.getInstance().tick();
        }
    }

    @Test
    void malformedBodiesAreLoggedAndChangeNothing() throws IOException {
        PrintStream err = System.err;
        ByteArrayOutputStream log = new ByteArrayOutputStream();
        // Error output is captured so failure lines can be counted per channel, and restored in
        // finally.
        System.setErr(new PrintStream(log, true));
        try {
            for (Channel channel : channels()) {
                send(channel, message(1, 0, SPECIES, channel.effect()));
                Minecraft.getInstance().tick();
                String before = channel.lookup().apply(new Object[]{SPECIES, ENTITY, POKEMON});
                byte[] longName = message(1, 0, SPECIES, channel.effect());
                // Bytes 3 to 6 hold the species length as a big-endian int.
                longName[5] = 1; // species string length 256 + 16 = 272, over the cap of 256
                byte[] good = message(1, 0, ENTITY, channel.effect());
                // An unsupported version 2, the oversized species name, and a valid entity SET cut
                // short by one byte; none may change the API, and each must log one failure line.
                for (byte[] bad : List.of(message(2, 0, ENTITY, channel.effect()), longName, Arrays.copyOf(good, good.length - 1))) {
                    send(channel, bad);
                }
                Minecraft.getInstance().tick();
                assertEquals(before, channel.lookup().apply(new Object[]{SPECIES, ENTITY, POKEMON}), channel.name());
                // Splitting with limit -1 keeps trailing empty pieces, so pieces minus one counts
                // each occurrence, including one at the very end of the log.
                assertEquals(3, log.toString().split("Failed to apply " + channel.name() + " payload", -1).length - 1, log.toString());
                send(channel, new byte[]{1, 2});
                Minecraft.getInstance().tick();
            }
            assertTrue(log.toString().contains("Bad string length 272"));
            assertTrue(log.toString().contains("Unsupported particle wire version 2"));
        } finally {
            System.setErr(err);
        }
    }
}
