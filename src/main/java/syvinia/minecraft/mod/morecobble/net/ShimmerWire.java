package syvinia.minecraft.mod.morecobble.net;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.UUID;

import net.minecraft.resources.ResourceLocation;

import org.joml.Vector3f;

import syvinia.minecraft.mod.morecobble.api.ShimmerAPI;
import syvinia.minecraft.mod.morecobble.api.ShimmerBand;
import syvinia.minecraft.mod.morecobble.api.ShimmerEffect;
import syvinia.minecraft.mod.morecobble.api.ShimmerScope;

/**
 * The Shimmer wire format. {@code apply} parses one datagram and drives the matching
 * {@code ShimmerAPI} call.
 *
 * <pre>
 * byte  version            (=1)
 * byte  op                 0 SET, 1 CLEAR, 2 CLEAR_ALL
 * byte  targetType         0 SPECIES, 1 ENTITY, 2 POKEMON   (absent when op CLEAR_ALL)
 * target: SPECIES -> string species id; ENTITY/POKEMON -> 16 bytes (most,least BE longs)
 *
 * [op SET]
 *   int effectCount        (clamped to MAX_EFFECTS)
 *   per effect:
 *     byte scopeType       0 WHOLE, 1 BONE, 2 CUBE
 *     string boneName      (BONE and CUBE only)
 *     int  cubeSlot        (CUBE only)
 *     byte cubeRotated     (CUBE only, 0/1)
 *     int  bandCount       (clamped to MAX_BANDS)
 *     per band:
 *       float dirX, dirY, dirZ, speed, scale, intensity
 *       byte  blend        1 OVERLAY, otherwise ADDITIVE
 *       byte  hardEdge     0/1
 *       int   colorCount   (clamped to 8)
 *       int   color        (signed, per color, MC 0xAARRGGBB)
 *
 * string: int length (0..MAX_STRING) followed by that many UTF-8 bytes
 * </pre>
 *
 * All multi-byte values are big-endian, as {@code DataInputStream} reads them.
 */
public final class ShimmerWire {
    private ShimmerWire() {}

    public static final String CHANNEL_PATH = "morecobble:shimmer";
    public static final ResourceLocation CHANNEL = ResourceLocation.parse(CHANNEL_PATH);

    public static final byte VERSION = 1;

    public static final byte OP_SET = 0;
    public static final byte OP_CLEAR = 1;
    public static final byte OP_CLEAR_ALL = 2;

    public static final byte TARGET_SPECIES = 0;
    public static final byte TARGET_ENTITY = 1;
    public static final byte TARGET_POKEMON = 2;

    private static final int MAX_EFFECTS = 64;
    private static final int MAX_BANDS = 16;
    private static final int MAX_STRING = 256;

    /** Parse one wire datagram and drive the matching ShimmerAPI call. */
    public static void apply(byte[] data) throws IOException {
        // Truncated data ends in an EOFException from the read calls. SET reads all effects before
        // calling the API, so a cut-off datagram applies nothing.
        try (DataInputStream in = new DataInputStream(new ByteArrayInputStream(data))) {
            byte version = in.readByte();
            if (version != VERSION) {
                throw new IOException("Unsupported shimmer wire version " + version);
            }

            byte op = in.readByte();
            // CLEAR_ALL carries no target byte, so return before reading one.
            if (op == OP_CLEAR_ALL) {
                ShimmerAPI.clearAll();
                return;
            }

            byte target = in.readByte();
            ResourceLocation species = null;
            UUID uuid = null;
            // Any target other than SPECIES reads 16 bytes: the most significant long, then the
            // least.
            if (target == TARGET_SPECIES) species = ResourceLocation.parse(readString(in));
            else uuid = new UUID(in.readLong(), in.readLong());

            // Any op other than CLEAR and CLEAR_ALL is parsed as SET.
            if (op == OP_CLEAR) {
                clear(target, species, uuid);
                return;
            }

            // A negative count becomes 0, and one above 64 becomes 64. This bounds the array
            // whatever value was sent; bytes after the clamped entries stay unread.
            int effectCount = clamp(in.readInt(), MAX_EFFECTS);
            ShimmerEffect[] effects = new ShimmerEffect[effectCount];
            for (int i = 0; i < effectCount; i++) {
                effects[i] = readEffect(in);
            }
            set(target, species, uuid, effects);
        }
    }

    private static void clear(byte target, ResourceLocation species, UUID uuid) {
        // An unrecognised target byte matches no case and changes nothing.
        switch (target) {
            case TARGET_SPECIES -> ShimmerAPI.clearSpecies(species);
            case TARGET_ENTITY -> ShimmerAPI.clearEntity(uuid);
            case TARGET_POKEMON -> ShimmerAPI.clearPokemon(uuid);
        }
    }

    private static void set(byte target, ResourceLocation species, UUID uuid, ShimmerEffect[] effects) {
        switch (target) {
            case TARGET_SPECIES -> ShimmerAPI.setSpeciesEffects(species, effects);
            case TARGET_ENTITY -> ShimmerAPI.setEntityEffects(uuid, effects);
            case TARGET_POKEMON -> ShimmerAPI.setPokemonEffects(uuid, effects);
        }
    }

    private static ShimmerEffect readEffect(DataInputStream in) throws IOException {
        byte scopeType = in.readByte();
        // 1 = bone, 2 = cube, anything else = whole model
        ShimmerScope scope = switch (scopeType) {
            case 1 -> ShimmerScope.bone(readString(in));
            // Arguments are evaluated left to right, so this reads in wire order: bone name, then
            // slot, then rotated flag.
            case 2 -> ShimmerScope.cube(readString(in), in.readInt(), in.readByte() != 0);
            default -> ShimmerScope.whole();
        };

        int sentBands = in.readInt();
        int bandCount = clamp(sentBands, MAX_BANDS);
        ShimmerEffect.Builder effect = ShimmerEffect.builder().scope(scope);
        for (int i = 0; i < bandCount; i++) {
            effect.addBand(readBand(in));
        }
        // Bands past the cap are read and dropped, so the next effect starts at its own bytes.
        for (int i = bandCount; i < sentBands; i++) readBand(in);
        return effect.build();
    }

    private static ShimmerBand readBand(DataInputStream in) throws IOException {
        // Argument order is the wire order: x, then y, then z.
        Vector3f dir = new Vector3f(in.readFloat(), in.readFloat(), in.readFloat());
        float speed = in.readFloat();
        float scale = in.readFloat();
        float intensity = in.readFloat();
        byte blend = in.readByte();
        byte hard = in.readByte();

        int sentColors = in.readInt();
        int colorCount = clamp(sentColors, ShimmerBand.MAX_COLORS);
        // At least one slot, so an empty palette can still be given its white fallback below.
        int[] colors = new int[Math.max(1, colorCount)];
        for (int i = 0; i < colorCount; i++) {
            colors[i] = in.readInt(); // signed ARGB
        }
        for (int i = colorCount; i < sentColors; i++) in.readInt(); // past the cap: read and dropped
        if (colorCount == 0) colors[0] = 0xFFFFFFFF; // never render with a missing palette

        return ShimmerBand.builder()
                .direction(dir)
                .speed(speed)
                .scale(scale)
                .intensity(intensity)
                .blend(blend == 1 ? ShimmerBand.BlendMode.OVERLAY : ShimmerBand.BlendMode.ADDITIVE)
                .hardEdge(hard == 1)
                .colors(colors)
                .build();
    }

    private static String readString(DataInputStream in) throws IOException {
        int len = in.readInt();
        // The length is checked before allocating. A length of 0 yields an empty string, and
        // readFully throws if fewer bytes remain.
        if (len < 0 || len > MAX_STRING) throw new IOException("Bad string length " + len);
        byte[] bytes = new byte[len];
        in.readFully(bytes);
        // Malformed UTF-8 sequences are replaced, not rejected.
        return new String(bytes, StandardCharsets.UTF_8);
    }

    /**
     * Limits a sent count to 0..max, e.g. clamp(-5, 16) = 0 and clamp(20, 16) = 16.
     */
    private static int clamp(int value, int max) {
        if (value < 0) return 0;
        return Math.min(value, max);
    }
}
