package syvinia.minecraft.mod.morecobble.api;

/**
 * Where a shimmer effect applies on a model.
 */
public sealed interface ShimmerScope {

    /** The whole model. */
    record WholeModel() implements ShimmerScope {
    }

    /** A named part (bone) of the model. */
    record BonePart(String boneName) implements ShimmerScope {
        /**
         * Checked in the compact constructor, so bone(...) throws IllegalArgumentException for a
         * null or empty name.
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
    record Cube(String boneName, int slot, boolean rotated) implements ShimmerScope {
        public Cube {
            if (boneName == null || boneName.isEmpty()) {
                throw new IllegalArgumentException("boneName must not be empty");
            }
            // A negative slot is rejected here, so every Cube holds a slot of 0 or more.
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
    static ShimmerScope whole() {
        return WHOLE;
    }

    static ShimmerScope bone(String boneName) {
        return new BonePart(boneName);
    }

    /** The {@code slot}-th non-rotated cube of {@code boneName}. */
    static ShimmerScope cube(String boneName, int slot) {
        return new Cube(boneName, slot, false);
    }

    /**
     * Same checks as the two-argument form. Records compare by value, so equal name, slot and flag
     * give equal scopes.
     */
    static ShimmerScope cube(String boneName, int slot, boolean rotated) {
        return new Cube(boneName, slot, rotated);
    }
}
