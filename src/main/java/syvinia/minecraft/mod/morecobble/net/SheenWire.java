package syvinia.minecraft.mod.morecobble.net;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.UUID;

import net.minecraft.resources.ResourceLocation;

import org.joml.Vector3f;

import syvinia.minecraft.mod.morecobble.api.SheenAPI;
import syvinia.minecraft.mod.morecobble.api.SheenBand;
import syvinia.minecraft.mod.morecobble.api.SheenEffect;
import syvinia.minecraft.mod.morecobble.api.SheenScope;

/**
 * Decoder for the Sheen custom channel, {@code morecobble:sheen}.
 * See {@link syvinia.minecraft.mod.morecobble.api.SheenAPI} for the API.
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
 *       float dirX, dirY, dirZ
 *       float speed, scale, intensity
 *       byte  blendKind       (1=REPLACE, otherwise ADDITIVE)
 *       byte  hardEdge        (1=true, otherwise false)
 *       int   colourCount
 *       repeated colourCount: int rgb
 * </pre>
 *
 * <p>Defensive caps ({@link #MAX_EFFECTS}/{@link #MAX_BANDS}/{@link #MAX_STRING}) bound the otherwise
 * unvalidated {@code effectCount}/{@code bandCount}/string-length ints.
 */
public final class SheenWire {

    /** Channel id string. */
    public static final String CHANNEL_PATH = "morecobble:sheen";
    /**
     * parse throws on a malformed id, so a bad CHANNEL_PATH fails at class load.
     */
    public static final ResourceLocation CHANNEL = ResourceLocation.parse(CHANNEL_PATH);
    public static final byte VERSION = 1;

    public static final byte OP_SET       = 0;
    public static final byte OP_CLEAR     = 1;
    public static final byte OP_CLEAR_ALL = 2;

    public static final byte TARGET_SPECIES = 0;
    public static final byte TARGET_ENTITY  = 1;
    public static final byte TARGET_POKEMON = 2;

    /** Defensive caps against an attacker-controlled effect/band/colour count and string length. */
    private static final int MAX_EFFECTS = 64;
    private static final int MAX_BANDS   = 16;
    /**
     * With these caps one SET keeps at most 64 × 16 = 1024 bands and 1024 × 8 = 8192 colour
     * ints.
     */
    private static final int MAX_COLORS  = 8;
    private static final int MAX_STRING  = 256;

    private SheenWire() {}

    /** Decode + apply a payload on the client thread. */
    public static void apply(final byte[] data) throws IOException {
        try (final DataInputStream in = new DataInputStream(new ByteArrayInputStream(data))) {
            // The version byte is checked first, and a mismatch throws before anything reaches
            // SheenAPI.
            final byte version = in.readByte();
            if (version != VERSION) {
                throw new IOException("Unsupported sheen wire version " + version);
            }
            final byte op = in.readByte();

            // CLEAR_ALL returns before any target byte is read, and trailing bytes are ignored.
            if (op == OP_CLEAR_ALL) {
                SheenAPI.clearAll();
                return;
            }

            final byte target = in.readByte();
            ResourceLocation species = null;
            UUID uuid = null;
            // Only SPECIES is a string. Any other target byte reads 16 bytes of UUID, and unknown
            // targets are then ignored by clear and set.
            if (target == TARGET_SPECIES) {
                species = ResourceLocation.parse(readString(in));
            } else {
                uuid = new UUID(in.readLong(), in.readLong());
            }

            // Any op besides CLEAR and CLEAR_ALL is decoded as SET.
            if (op == OP_CLEAR) {
                clear(target, species, uuid);
                return;
            }

            // A negative effect count decodes as zero, and set still receives an empty array. A
            // count above 64 becomes 64.
            final int effectCount = clamp(in.readInt(), MAX_EFFECTS);
            final SheenEffect[] effects = new SheenEffect[effectCount];
            for (int i = 0; i < effectCount; i++) {
                effects[i] = readEffect(in);
            }
            set(target, species, uuid, effects);
        }
    }

    private static void clear(final byte target, final ResourceLocation species, final UUID uuid) {
        switch (target) {
            case TARGET_SPECIES -> SheenAPI.clearSpecies(species);
            case TARGET_ENTITY  -> SheenAPI.clearEntity(uuid);
            case TARGET_POKEMON -> SheenAPI.clearPokemon(uuid);
            default -> { /* unknown target kind: ignore */ }
        }
    }

    private static void set(final byte target, final ResourceLocation species, final UUID uuid,
            final SheenEffect[] effects) {
        switch (target) {
            case TARGET_SPECIES -> SheenAPI.setSpeciesEffects(species, effects);
            case TARGET_ENTITY  -> SheenAPI.setEntityEffects(uuid, effects);
            case TARGET_POKEMON -> SheenAPI.setPokemonEffects(uuid, effects);
            default -> { /* unknown target kind: ignore */ }
        }
    }

    // ===== Effect decoding =====

    private static SheenEffect readEffect(final DataInputStream in) throws IOException {
        final byte scopeKind = in.readByte();
        // Unknown scope kinds fall back to whole without reading more bytes. Cube arguments
        // evaluate left to right in wire order.
        final SheenScope scope = switch (scopeKind) {
            case 1 -> SheenScope.bone(readString(in));
            case 2 -> SheenScope.cube(readString(in), in.readInt(), in.readByte() != 0);
            default -> SheenScope.whole();
        };

        final int sentBands = in.readInt();
        final int bandCount = clamp(sentBands, MAX_BANDS);
        final SheenEffect.Builder b = SheenEffect.builder().scope(scope);
        for (int i = 0; i < bandCount; i++) {
            b.addBand(readBand(in));
        }
        // Bands past the cap are read and dropped, so the next effect starts at its own bytes.
        for (int i = bandCount; i < sentBands; i++) {
            readBand(in);
        }
        return b.build();
    }

    private static SheenBand readBand(final DataInputStream in) throws IOException {
        // Java evaluates constructor arguments left to right, so the three floats land as x, y, z
        // in wire order.
        final Vector3f dir = new Vector3f(in.readFloat(), in.readFloat(), in.readFloat());
        final float speed = in.readFloat();
        final float scale = in.readFloat();
        final float intensity = in.readFloat();
        // Only a byte of exactly 1 selects REPLACE, and every other value is ADDITIVE. hardEdge
        // uses the same exactly-1 rule.
        final SheenBand.BlendMode blend = in.readByte() == 1 ? SheenBand.BlendMode.REPLACE : SheenBand.BlendMode.ADDITIVE;
        final boolean hard = in.readByte() == 1;
        // A count above 8 keeps the first 8 colours and reads past the rest, and a negative count
        // becomes 0.
        final int sentColors = in.readInt();
        final int colorCount = clamp(sentColors, MAX_COLORS);
        // The array always has at least one slot for the fallback. For example, a count of 3 gives
        // length 3, while a count of 0 or a negative count gives length 1.
        final int[] colors = new int[Math.max(1, colorCount)];
        for (int i = 0; i < colorCount; i++) {
            colors[i] = in.readInt();
        }
        for (int i = colorCount; i < sentColors; i++) {
            in.readInt();
        }
        // No colours sent: fall back to a single white entry.
        if (colorCount == 0) {
            colors[0] = 0xFFFFFFFF;
        }
        return SheenBand.builder()
                .direction(dir)
                .speed(speed)
                .scale(scale)
                .intensity(intensity)
                .blend(blend)
                .hardEdge(hard)
                .colors(colors)
                .build();
    }

    /**
     * Accepts 0 to 256 UTF-8 bytes, not characters. readFully throws EOFException on a short
     * buffer, and malformed UTF-8 decodes to replacement characters.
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
     * Worked values: clamp(-3, 8) = 0, clamp(5, 8) = 5, clamp(12, 8) = 8.
     */
    private static int clamp(final int value, final int max) {
        if (value < 0) {
            return 0;
        }
        return Math.min(value, max);
    }
}
