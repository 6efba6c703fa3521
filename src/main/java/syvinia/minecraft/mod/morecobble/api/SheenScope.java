package syvinia.minecraft.mod.morecobble.api;

/**
 * Where a sheen effect applies on a model.
 */
public sealed interface SheenScope {

    /** The whole model. */
    record WholeModel() implements SheenScope {
    }

    /** A named part (bone) of the model. */
    record BonePart(String boneName) implements SheenScope {
        /**
         * Validation runs in the compact constructor, so bone(...) throws IllegalArgumentException
         * for a null or empty name.
         */
        public BonePart {
            if (boneName == null || boneName.isEmpty()) {
                throw new IllegalArgumentException("boneName must not be empty");
            }
        }
    }

    /**
     * A single cube within a bone.
     *
     * @param boneName bone that contains the cube
     * @param slot     index of the cube (>= 0)
     * @param rotated  whether the cube is a rotated one
     */
    record Cube(String boneName, int slot, boolean rotated) implements SheenScope {
        public Cube {
            if (boneName == null || boneName.isEmpty()) {
                throw new IllegalArgumentException("boneName must not be empty");
            }
            // Any bad input makes cube(...) fail here rather than later at render time.
            if (slot < 0) {
                throw new IllegalArgumentException("slot must be >= 0");
            }
        }
    }

    /** Singleton whole-model scope. */
    WholeModel WHOLE = new WholeModel();

    /**
     * Returns the shared instance. A new WholeModel() still equals it, since records with no
     * components compare equal.
     */
    static SheenScope whole() {
        return WHOLE;
    }

    static SheenScope bone(String boneName) {
        return new BonePart(boneName);
    }

    static SheenScope cube(String boneName, int slot) {
        // Defaults to a non-rotated cube.
        return new Cube(boneName, slot, false);
    }

    static SheenScope cube(String boneName, int slot, boolean rotated) {
        return new Cube(boneName, slot, rotated);
    }
}
