package syvinia.minecraft.mod.morecobble.net;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.UUID;

import net.minecraft.resources.ResourceLocation;

import syvinia.minecraft.mod.morecobble.api.ParticleAPI;
import syvinia.minecraft.mod.morecobble.api.ParticleEffectSpec;
import syvinia.minecraft.mod.morecobble.api.ParticleEmitter;
import syvinia.minecraft.mod.morecobble.api.ParticleScope;

/**
 * Decoder for the Particle custom channel, {@code morecobble:particle}.
 * See {@link syvinia.minecraft.mod.morecobble.api.ParticleAPI} for the API.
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
 *     int    emitterCount
 *     repeated:
 *       string effectId       (ResourceLocation, e.g. "namespace:path")
 *       float  rate
 * </pre>
 *
 * <p>Defensive caps ({@link #MAX_EFFECTS}/{@link #MAX_EMITTERS}/{@link #MAX_STRING}) bound the
 * otherwise-unvalidated {@code effectCount}/{@code emitterCount}/string-length ints.
 */
public final class ParticleWire {

    /** Channel id string. */
    public static final String CHANNEL_PATH = "morecobble:particle";
    /**
     * parse throws on a malformed id, so a bad CHANNEL_PATH fails at class load time.
     */
    public static final ResourceLocation CHANNEL = ResourceLocation.parse(CHANNEL_PATH);
    public static final byte VERSION = 1;

    public static final byte OP_SET       = 0;
    public static final byte OP_CLEAR     = 1;
    public static final byte OP_CLEAR_ALL = 2;

    public static final byte TARGET_SPECIES = 0;
    public static final byte TARGET_ENTITY  = 1;
    public static final byte TARGET_POKEMON = 2;

    /** Defensive caps against an attacker-controlled effect/emitter count or string length. */
    private static final int MAX_EFFECTS = 64;
    private static final int MAX_EMITTERS = 16;
    private static final int MAX_STRING   = 256;

    private ParticleWire() {}

    /** Decode + apply a payload on the client thread. */
    public static void apply(final byte[] data) throws IOException {
        try (final DataInputStream in = new DataInputStream(new ByteArrayInputStream(data))) {
            // A version mismatch throws before the op is read, and nothing is applied.
            final byte version = in.readByte();
            if (version != VERSION) {
                throw new IOException("Unsupported particle wire version " + version);
            }
            final byte op = in.readByte();

            // CLEAR_ALL needs no target, so the target byte is never read for it.
            if (op == OP_CLEAR_ALL) {
                ParticleAPI.clearAll();
                return;
            }

            final byte target = in.readByte();
            ResourceLocation species = null;
            UUID uuid = null;
            // Non-species targets, unknown ones included, read two longs. clear and set then
            // ignore target bytes they do not know.
            if (target == TARGET_SPECIES) {
                species = ResourceLocation.parse(readString(in));
            } else {
                uuid = new UUID(in.readLong(), in.readLong());
            }

            // Ops other than CLEAR and CLEAR_ALL are decoded as SET.
            if (op == OP_CLEAR) {
                clear(target, species, uuid);
                return;
            }

            // A negative count gives zero effects, and an empty array is still passed to set. A
            // count above 64 is cut to 64.
            final int effectCount = clamp(in.readInt(), MAX_EFFECTS);
            final ParticleEffectSpec[] effects = new ParticleEffectSpec[effectCount];
            for (int i = 0; i < effectCount; i++) {
                effects[i] = readEffect(in);
            }
            set(target, species, uuid, effects);
        }
    }

    private static void clear(final byte target, final ResourceLocation species, final UUID uuid) {
        switch (target) {
            case TARGET_SPECIES -> ParticleAPI.clearSpecies(species);
            case TARGET_ENTITY  -> ParticleAPI.clearEntity(uuid);
            case TARGET_POKEMON -> ParticleAPI.clearPokemon(uuid);
            default -> { /* unknown target kind: ignore */ }
        }
    }

    private static void set(final byte target, final ResourceLocation species, final UUID uuid,
            final ParticleEffectSpec[] effects) {
        switch (target) {
            case TARGET_SPECIES -> ParticleAPI.setSpeciesEffects(species, effects);
            case TARGET_ENTITY  -> ParticleAPI.setEntityEffects(uuid, effects);
            case TARGET_POKEMON -> ParticleAPI.setPokemonEffects(uuid, effects);
            default -> { /* unknown target kind: ignore */ }
        }
    }

    // ===== Effect decoding =====

    private static ParticleEffectSpec readEffect(final DataInputStream in) throws IOException {
        final byte scopeKind = in.readByte();
        // Unknown scope kinds mean whole and read nothing further. The cube arguments evaluate
        // left to right in wire order.
        final ParticleScope scope = switch (scopeKind) {
            case 1 -> ParticleScope.bone(readString(in));
            case 2 -> ParticleScope.cube(readString(in), in.readInt(), in.readByte() != 0);
            default -> ParticleScope.whole();
        };

        // Emitters are capped at 16 per effect, so one SET keeps at most 64 × 16 = 1024 emitters.
        // Emitters past the cap are read and dropped, so the next effect starts at its own bytes.
        final int sentEmitters = in.readInt();
        final int emitterCount = clamp(sentEmitters, MAX_EMITTERS);
        final ParticleEffectSpec.Builder b = ParticleEffectSpec.builder().scope(scope);
        for (int i = 0; i < emitterCount; i++) {
            // A malformed effect id makes parse throw, which aborts the whole payload, not just
            // this emitter. The rate is read after the id.
            final ResourceLocation effectId = ResourceLocation.parse(readString(in));
            final float rate = in.readFloat();
            b.addEmitter(ParticleEmitter.of(effectId, rate));
        }
        for (int i = emitterCount; i < sentEmitters; i++) {
            readString(in);
            in.readFloat();
        }
        return b.build();
    }

    private static String readString(final DataInputStream in) throws IOException {
        // Accepts 0 to 256 UTF-8 bytes. A short buffer throws EOFException, and bad UTF-8 becomes
        // replacement characters.
        final int len = in.readInt();
        if (len < 0 || len > MAX_STRING) {
            throw new IOException("Bad string length " + len);
        }
        final byte[] bytes = new byte[len];
        in.readFully(bytes);
        return new String(bytes, StandardCharsets.UTF_8);
    }

    /**
     * Worked values: clamp(-1, 64) = 0, clamp(64, 64) = 64, clamp(500, 64) = 64.
     */
    private static int clamp(final int value, final int max) {
        if (value < 0) {
            return 0;
        }
        return Math.min(value, max);
    }
}
