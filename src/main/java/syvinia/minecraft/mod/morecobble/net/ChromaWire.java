package syvinia.minecraft.mod.morecobble.net;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.UUID;

import net.minecraft.resources.ResourceLocation;

import syvinia.minecraft.mod.morecobble.api.ChromaAPI;
import syvinia.minecraft.mod.morecobble.api.ChromaBand;
import syvinia.minecraft.mod.morecobble.api.ChromaEffect;
import syvinia.minecraft.mod.morecobble.api.ChromaScope;

/**
 * Decoder for the Chroma custom channel, {@code morecobble:chroma}.
 * See {@link syvinia.minecraft.mod.morecobble.api.ChromaAPI} for the API.
 *
 * <p>big-endian layout:
 * <pre>
 *   byte  version
 *   byte  op                  (0=SET, 1=CLEAR, 2=CLEAR_ALL)
 *   if op != CLEAR_ALL:
 *     byte  targetKind        (0=SPECIES, 1=ENTITY, 2=POKEMON)
 *     SPECIES: string speciesId; otherwise: long uuidMost, long uuidLeast
 *   op == CLEAR stops here
 *   int   effectCount
 *   repeated:
 *     byte   scopeKind        (1=BONE, 2=CUBE, anything else=WHOLE)
 *     BONE/CUBE: string boneName
 *     CUBE     : int cubeSlot, byte cubeRotated
 *     int    bandCount
 *     repeated:
 *       float hue, speed, saturation, intensity
 *       byte  animate          (1=true, otherwise false)
 * </pre>
 *
 * <p>Defensive caps ({@link #MAX_BANDS}/{@link #MAX_EFFECTS}/{@link #MAX_STRING}) bound the
 * otherwise-unvalidated {@code effectCount}/{@code bandCount}/string-length ints.
 */
public final class ChromaWire {

    /** Channel id string. */
    public static final String CHANNEL_PATH = "morecobble:chroma";
    /**
     * ResourceLocation.parse throws on a malformed id, so a bad CHANNEL_PATH fails when the class
     * loads.
     */
    public static final ResourceLocation CHANNEL = ResourceLocation.parse(CHANNEL_PATH);
    public static final byte VERSION = 1;

    public static final byte OP_SET       = 0;
    public static final byte OP_CLEAR     = 1;
    public static final byte OP_CLEAR_ALL = 2;

    public static final byte TARGET_SPECIES = 0;
    public static final byte TARGET_ENTITY  = 1;
    public static final byte TARGET_POKEMON = 2;

    /** Defensive caps against an attacker-controlled effect/band count or string length. */
    private static final int MAX_EFFECTS = 64;
    private static final int MAX_BANDS   = 16;
    private static final int MAX_STRING  = 256;

    private ChromaWire() {}

    /** Decode + apply a payload on the client thread. */
    public static void apply(final byte[] data) throws IOException {
        try (final DataInputStream in = new DataInputStream(new ByteArrayInputStream(data))) {
            // The version is checked before any other field. On a mismatch nothing reaches
            // ChromaAPI.
            final byte version = in.readByte();
            if (version != VERSION) {
                throw new IOException("Unsupported chroma wire version " + version);
            }
            final byte op = in.readByte();

            // CLEAR_ALL carries no target, so it returns before the target byte is read. Any bytes
            // that follow are ignored.
            if (op == OP_CLEAR_ALL) {
                ChromaAPI.clearAll();
                return;
            }

            final byte target = in.readByte();
            ResourceLocation species = null;
            UUID uuid = null;
            // Only SPECIES is sent as a string. Every other target byte, unknown ones included,
            // consumes 16 bytes of UUID here, and clear or set then ignores the unknown ones.
            if (target == TARGET_SPECIES) {
                species = ResourceLocation.parse(readString(in));
            } else {
                uuid = new UUID(in.readLong(), in.readLong());
            }

            // Any op other than CLEAR or CLEAR_ALL falls through and is treated as SET.
            if (op == OP_CLEAR) {
                clear(target, species, uuid);
                return;
            }

            // A negative count decodes as zero effects, and set is still called with an empty
            // array. A count above 64 is cut to 64.
            final int effectCount = clamp(in.readInt(), MAX_EFFECTS);
            final ChromaEffect[] effects = new ChromaEffect[effectCount];
            for (int i = 0; i < effectCount; i++) {
                effects[i] = readEffect(in);
            }
            set(target, species, uuid, effects);
        }
    }

    private static void clear(final byte target, final ResourceLocation species, final UUID uuid) {
        switch (target) {
            case TARGET_SPECIES -> ChromaAPI.clearSpecies(species);
            case TARGET_ENTITY  -> ChromaAPI.clearEntity(uuid);
            case TARGET_POKEMON -> ChromaAPI.clearPokemon(uuid);
            default -> { /* unknown target kind: ignore */ }
        }
    }

    private static void set(final byte target, final ResourceLocation species, final UUID uuid,
            final ChromaEffect[] effects) {
        switch (target) {
            case TARGET_SPECIES -> ChromaAPI.setSpeciesEffects(species, effects);
            case TARGET_ENTITY  -> ChromaAPI.setEntityEffects(uuid, effects);
            case TARGET_POKEMON -> ChromaAPI.setPokemonEffects(uuid, effects);
            default -> { /* unknown target kind: ignore */ }
        }
    }

    // ===== Effect decoding =====

    private static ChromaEffect readEffect(final DataInputStream in) throws IOException {
        final byte scopeKind = in.readByte();
        // An unknown scope kind decodes as whole and reads no scope bytes. For CUBE, Java
        // evaluates arguments left to right, which matches the wire order: name, slot, rotated.
        final ChromaScope scope = switch (scopeKind) {
            case 1 -> ChromaScope.bone(readString(in));
            case 2 -> ChromaScope.cube(readString(in), in.readInt(), in.readByte() != 0);
            default -> ChromaScope.whole();
        };

        final int sentBands = in.readInt();
        final int bandCount = clamp(sentBands, MAX_BANDS);
        final ChromaEffect.Builder b = ChromaEffect.builder().scope(scope);
        for (int i = 0; i < bandCount; i++) {
            b.addBand(readBand(in));
        }
        // Bands past the cap are read and dropped, so the next effect starts at its own bytes.
        for (int i = bandCount; i < sentBands; i++) {
            readBand(in);
        }
        return b.build();
    }

    /**
     * Fields are read in wire order. Animation is on only for a byte of exactly 1, so 2 or -1 read
     * as false.
     */
    private static ChromaBand readBand(final DataInputStream in) throws IOException {
        final float hue = in.readFloat();
        final float speed = in.readFloat();
        final float saturation = in.readFloat();
        final float intensity = in.readFloat();
        final byte animate = in.readByte();
        return ChromaBand.builder()
                .hue(hue)
                .speed(speed)
                .saturation(saturation)
                .intensity(intensity)
                .animate(animate == 1)
                .build();
    }

    /**
     * The length counts UTF-8 bytes, not characters, and 0 to 256 is accepted. readFully throws
     * EOFException if fewer bytes remain, and malformed UTF-8 becomes replacement characters.
     */
    private static String readString(final DataInputStream in) throws IOException {
        final int len = in.readInt();
        if (len < 0 || len > MAX_STRING) {
            throw new IOException("Bad string length " + len);
        }
        final byte[] bytes = new byte[len];
        in.readFully(bytes);
        return new String(bytes, StandardCharsets.UTF_8);
    }

    /**
     * Worked values: clamp(-5, 16) = 0, clamp(10, 16) = 10, clamp(100, 16) = 16.
     */
    private static int clamp(final int value, final int max) {
        if (value < 0) {
            return 0;
        }
        return Math.min(value, max);
    }
}
