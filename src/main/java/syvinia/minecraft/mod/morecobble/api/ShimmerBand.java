package syvinia.minecraft.mod.morecobble.api;

import java.util.Arrays;
import java.util.Objects;

import org.joml.Vector3f;

/**
 * A single shimmer band: a colour gradient swept along a direction at a given speed and scale.
 * Use several bands to mix sweep directions.
 */
public final class ShimmerBand {

    /** How the band is combined with the model's own colours. */
    public enum BlendMode {
        /** Add color on top. */
        ADDITIVE,
        /** Paint over the model's colours. */
        OVERLAY
    }

    /** Maximum colors kept per band. */
    public static final int MAX_COLORS = 8;

    /**
     * Instances come only from Builder. So direction is unit length or +Y, intensity lies in [0,
     * 1], and colors has 1 to MAX_COLORS entries.
     */
    private final Vector3f direction;
    private final int[] colors;
    private final float speed;
    private final float scale;
    private final float intensity;
    private final BlendMode blend;
    private final boolean hardEdge;

    private ShimmerBand(Vector3f direction, int[] colors, float speed, float scale, float intensity,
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
     * Vector3f is mutable, so a copy is handed out to keep the band unchanged.
     */
    public Vector3f direction() {
        return new Vector3f(this.direction);
    }

    /**
     * Cloned so edits to the returned array never reach the band.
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
        if (!(o instanceof ShimmerBand other)) return false;
        // Float.compare makes NaN equal to itself and 0.0f differ from -0.0f, consistent with the
        // boxed floats hashed below.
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
        // Arrays.hashCode is needed because Objects.hash on the raw array would use its identity,
        // breaking consistency with equals.
        return Objects.hash(this.direction, Arrays.hashCode(this.colors), this.speed, this.scale, this.intensity, this.blend, this.hardEdge);
    }

    /** Start building a shimmer band. */
    public static Builder builder() {
        return new Builder();
    }

    /** A vertical rainbow band at a sensible default speed/scale. */
    public static ShimmerBand rainbow() {
        // Seven colours, within MAX_COLORS. Speed, scale and intensity equal the builder defaults,
        // and blend and edges stay ADDITIVE and soft.
        return builder()
                .direction(0f, 1f, 0f)
                .colors(0xFFFF0000, 0xFFFF7F00, 0xFFFFFF00, 0xFF00FF00, 0xFF00FFFF, 0xFF0000FF, 0xFF8B00FF)
                .speed(0.5f)
                .scale(1.5f)
                .intensity(0.6f)
                .build();
    }

    /** Fluent builder for {@link ShimmerBand}. */
    public static final class Builder {
        /**
         * direction(...) mutates this in place. build works on a copy, so reusing the builder does
         * not change bands already built.
         */
        private final Vector3f direction = new Vector3f(0f, 1f, 0f);
        private int[] colors = {0xFFFF0000, 0xFF00FF00, 0xFF0000FF};
        private float speed = 0.5f;
        private float scale = 1.5f;
        private float intensity = 0.6f;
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
                throw new IllegalArgumentException("A shimmer band needs at least one colour");
            }
            // The copy detaches stored colours from the caller's array. For example, nine colours
            // keep the first eight.
            this.colors = Arrays.copyOf(argb, Math.min(argb.length, MAX_COLORS));
            return this;
        }

        /** How fast the colors sweep along the direction. */
        public Builder speed(float speed) {
            // No range check: zero, negative or NaN values are stored as given, and scale is
            // treated the same way.
            this.speed = speed;
            return this;
        }

        public Builder scale(float scale) {
            this.scale = scale;
            return this;
        }

        /** Strength of the band, clamped to [0, 1]. */
        public Builder intensity(float intensity) {
            // For example, 2.0 becomes 1 and -0.5 becomes 0. NaN is kept, because Math.min and
            // Math.max both return NaN.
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

        public ShimmerBand build() {
            Vector3f d = new Vector3f(this.direction);
            // A squared length below 1e-6 means a length below 0.001, too small to normalise, so
            // it falls back to +Y. For example, (0, 2, 0) normalises to (0, 1, 0).
            if (d.lengthSquared() < 1.0E-6f) {
                d.set(0f, 1f, 0f);
            } else {
                d.normalize();
            }
            // Cloned so the built band never shares its colour array with the builder.
            return new ShimmerBand(d, this.colors.clone(), this.speed, this.scale, this.intensity, this.blend, this.hardEdge);
        }
    }
}
