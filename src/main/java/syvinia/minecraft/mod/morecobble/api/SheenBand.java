package syvinia.minecraft.mod.morecobble.api;

import java.util.Arrays;
import java.util.Objects;

import org.joml.Vector3f;

/**
 * A single sheen band: a colour gradient swept along a direction at a given speed and scale.
 */
public final class SheenBand {

    /** How the band is combined with the model's own colours. */
    public enum BlendMode {
        /** Add the band colour on top. */
        ADDITIVE,
        /** Replace the swept region with the band colour. */
        REPLACE
    }

    /**
     * The builder drops colours past this count. For example, ten colours keep only the first
     * eight.
     */
    public static final int MAX_COLORS = 8;

    /**
     * Bands are only built through Builder. So direction is always unit length or +Y, intensity
     * lies in [0, 1], and colors holds 1 to MAX_COLORS entries.
     */
    private final Vector3f direction;
    private final int[] colors;
    private final float speed;
    private final float scale;
    private final float intensity;
    private final BlendMode blend;
    private final boolean hardEdge;

    private SheenBand(Vector3f direction, int[] colors, float speed, float scale, float intensity,
                      BlendMode blend, boolean hardEdge) {
        this.direction = direction;
        this.colors = colors;
        this.speed = speed;
        this.scale = scale;
        this.intensity = intensity;
        this.blend = blend;
        this.hardEdge = hardEdge;
    }

    /**
     * Vector3f is mutable, so a copy is returned to keep the band unchanged.
     */
    public Vector3f direction() {
        return new Vector3f(this.direction);
    }

    /**
     * Cloned for the same reason: edits to the returned array never reach the band.
     */
    public int[] colors() {
        return this.colors.clone();
    }

    public float speed() {
        return this.speed;
    }

    public float scale() {
        return this.scale;
    }

    public float intensity() {
        return this.intensity;
    }

    public BlendMode blend() {
        return this.blend;
    }

    public boolean hardEdge() {
        return this.hardEdge;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof SheenBand other)) return false;
        // Float.compare treats NaN as equal to itself and 0.0f as different from -0.0f. This
        // matches how the boxed floats are hashed below.
        return Float.compare(this.speed, other.speed) == 0
                && Float.compare(this.scale, other.scale) == 0
                && Float.compare(this.intensity, other.intensity) == 0
                && this.blend == other.blend
                && this.hardEdge == other.hardEdge
                && this.direction.equals(other.direction)
                && Arrays.equals(this.colors, other.colors);
    }

    @Override
    public int hashCode() {
        // The array goes through Arrays.hashCode because passing it straight to Objects.hash would
        // hash its identity, breaking consistency with equals.
        return Objects.hash(this.direction, Arrays.hashCode(this.colors), this.speed, this.scale, this.intensity, this.blend, this.hardEdge);
    }

    /** Start building a sheen band. */
    public static Builder builder() {
        return new Builder();
    }

    /**
     * A white-cored vertical sheen band using {@link BlendMode#REPLACE} and hard edges.
     */
    public static SheenBand sheen() {
        // White → pale blue → lavender → white.
        return builder().direction(0f, 1f, 0f).colors(0xFFFFFFFF, 0xFFBFE8FF, 0xFFE6C8FF, 0xFFFFFFFF)
                .speed(0.5f).scale(0.15f).intensity(0.5f).blend(BlendMode.REPLACE).hardEdge(true).build();
    }

    /** Fluent builder for {@link SheenBand}. */
    public static final class Builder {
        /**
         * direction(...) mutates this in place. build copies it, so one builder can be reused
         * without changing bands already built.
         */
        private final Vector3f direction = new Vector3f(0f, 1f, 0f);
        private int[] colors = {0xFFFFFFFF, 0xFFBFE8FF, 0xFFE6C8FF};
        private float speed = 0.5f;
        private float scale = 0.15f;
        private float intensity = 0.5f;
        private BlendMode blend = BlendMode.ADDITIVE;
        private boolean hardEdge = false;

        private Builder() {
        }

        /** Direction the colors sweep along; normalized on build, zero falls back to +Y. */
        public Builder direction(float x, float y, float z) {
            this.direction.set(x, y, z);
            return this;
        }

        /** Direction the colors sweep along (vector form). */
        public Builder direction(Vector3f dir) {
            // A null vector throws NullPointerException here.
            return direction(dir.x(), dir.y(), dir.z());
        }

        /** ARGB colours. At least one is required; only the first {@value #MAX_COLORS} are kept. */
        public Builder colors(int... argb) {
            if (argb == null || argb.length == 0) {
                throw new IllegalArgumentException("A sheen band needs at least one colour");
            }
            // Copying detaches the stored colours from the caller's array.
            this.colors = Arrays.copyOf(argb, Math.min(argb.length, MAX_COLORS));
            return this;
        }

        /** How fast the colors sweep along the direction. */
        public Builder speed(float speed) {
            // No range check: zero, negative or NaN values are stored as given, and the same holds
            // for scale.
            this.speed = speed;
            return this;
        }

        public Builder scale(float scale) {
            this.scale = scale;
            return this;
        }

        /** Strength of the band, clamped to [0, 1]. */
        public Builder intensity(float intensity) {
            // For example, 1.5 becomes 1 and -0.2 becomes 0. NaN passes through unchanged, since
            // Math.min and Math.max return NaN.
            this.intensity = Math.max(0f, Math.min(1f, intensity));
            return this;
        }

        /** How the band is blended; {@code null} falls back to {@link BlendMode#ADDITIVE}. */
        public Builder blend(BlendMode blend) {
            this.blend = blend == null ? BlendMode.ADDITIVE : blend;
            return this;
        }

        /** Whether the band uses hard edges between colours. */
        public Builder hardEdge(boolean hardEdge) {
            this.hardEdge = hardEdge;
            return this;
        }

        public SheenBand build() {
            Vector3f d = new Vector3f(this.direction);
            // A squared length under 1e-6 means a length under 0.001, which is too close to zero
            // to normalise, so it falls back to +Y. For example, (3, 0, 4) normalises to (0.6, 0,
            // 0.8).
            if (d.lengthSquared() < 1.0E-6f) {
                d.set(0f, 1f, 0f);
            } else {
                d.normalize();
            }
            // Cloned so the built band never shares its array with the builder.
            return new SheenBand(d, this.colors.clone(), this.speed, this.scale, this.intensity, this.blend, this.hardEdge);
        }
    }
}
