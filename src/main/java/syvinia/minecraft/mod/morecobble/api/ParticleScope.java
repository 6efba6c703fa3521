package syvinia.minecraft.mod.morecobble.api;

/**
 * Where a particle effect's emitters are placed on a Cobblemon model.
 *
 * <p>Mirrors {@link ChromaScope} so chroma and particles address the same parts the same way:
 * scopes name bone <i>strings</i>, never renderer parts, so the registry stores no renderer
 * objects.
 *
 * <ul>
 *   <li>{@link WholeModel} — the whole model.</li>
 *   <li>{@link BonePart} — the part under the named bone.</li>
 *   <li>{@link Cube} — one cube addressed by {@code (bone, slot)}.</li>
 * </ul>
 */
public sealed interface ParticleScope
        permits ParticleScope.WholeModel, ParticleScope.BonePart, ParticleScope.Cube {

    /** The whole model; {@link #WHOLE} is the shared instance. */
    record WholeModel() implements ParticleScope {}

    /** Everything under the named bone. */
    record BonePart(String boneName) implements ParticleScope {
        /**
         * A null or empty bone name throws IllegalArgumentException, whether it comes through
         * bone() or direct construction.
         */
        public BonePart {
            if (boneName == null || boneName.isEmpty()) {
                throw new IllegalArgumentException("boneName must not be empty");
            }
        }
    }

    /**
     * One cube of a bone, found by its {@code slot} index. {@link #rotated} is part of
     * the address.
     */
    record Cube(String boneName, int slot, boolean rotated) implements ParticleScope {
        /**
         * Slot 0 is valid and negatives throw. rotated takes part in record equality, so it is
         * part of the address.
         */
        public Cube {
            if (boneName == null || boneName.isEmpty()) {
                throw new IllegalArgumentException("boneName must not be empty");
            }
            if (slot < 0) {
                throw new IllegalArgumentException("slot must be >= 0");
            }
        }
    }

    /**
     * This is a separate type from ChromaScope.WHOLE, so a particle scope is never equal to a
     * chroma scope, even with the same bone name and slot.
     */
    WholeModel WHOLE = new WholeModel();

    static ParticleScope whole() {
        return WHOLE;
    }

    static ParticleScope bone(String boneName) {
        return new BonePart(boneName);
    }

    static ParticleScope cube(String boneName, int slot) {
        return new Cube(boneName, slot, false);
    }

    static ParticleScope cube(String boneName, int slot, boolean rotated) {
        return new Cube(boneName, slot, rotated);
    }
}
