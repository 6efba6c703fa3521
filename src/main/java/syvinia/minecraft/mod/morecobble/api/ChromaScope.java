package syvinia.minecraft.mod.morecobble.api;

/**
 * Where a chroma effect lands on a Cobblemon model.
 *
 * <ul>
 *   <li>{@link WholeModel} — the entire model.</li>
 *   <li>{@link BonePart} — the part under the named bone.</li>
 *   <li>{@link Cube} — one cube addressed by its {@code (bone, slot)}.</li>
 * </ul>
 *
 * The scope carries bone names as plain {@code String}s and stores nothing
 * renderer-specific.
 */
public sealed interface ChromaScope
        permits ChromaScope.WholeModel, ChromaScope.BonePart, ChromaScope.Cube {

    /** The whole model; {@link #WHOLE} is the shared instance. */
    record WholeModel() implements ChromaScope {}

    /** Everything under the named bone. */
    record BonePart(String boneName) implements ChromaScope {
        /**
         * The factories and direct construction both pass through here, so a null or empty bone
         * name always throws IllegalArgumentException.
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
    record Cube(String boneName, int slot, boolean rotated) implements ChromaScope {
        /**
         * Slot 0 is allowed and negatives are rejected. Because rotated is a record component, the
         * same bone and slot with different rotated values are unequal scopes.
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
     * Interface fields are implicitly public static final. A new WholeModel() is still equal to
     * WHOLE, since the record has no components.
     */
    WholeModel WHOLE = new WholeModel();

    static ChromaScope whole() {
        return WHOLE;
    }

    static ChromaScope bone(String boneName) {
        return new BonePart(boneName);
    }

    static ChromaScope cube(String boneName, int slot) {
        return new Cube(boneName, slot, false);
    }

    static ChromaScope cube(String boneName, int slot, boolean rotated) {
        return new Cube(boneName, slot, rotated);
    }
}
