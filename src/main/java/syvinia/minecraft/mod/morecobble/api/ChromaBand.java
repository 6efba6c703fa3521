package syvinia.minecraft.mod.morecobble.api;

/**
 * One step of a chroma gradient.
 *
 * <p>A chroma effect is an ordered list of bands. Use the static factories for the
 * common cases; reach for {@link #builder} for the other controls. e.g.<br>
 * {@code ChromaBand.hue(0f)} — a static band at hue 0;<br>
 * {@code ChromaBand.rainbow()} — an animated band;<br>
 * {@code ChromaBand.builder().hue(0.1f).animate(true).build()} — an animated band at hue 0.1.
 */
public final class ChromaBand {
    /**
     * All fields are final and set once, so a band is a value whose equality depends only on these
     * five fields.
     */
    private final float hue;
    private final float speed;
    private final float saturation;
    private final float intensity;
    private final boolean animate;

    private ChromaBand(float hue, float speed, float saturation, float intensity, boolean animate) {
        this.hue = hue;
        this.speed = speed;
        this.saturation = saturation;
        this.intensity = intensity;
        this.animate = animate;
    }

    /** Hue in {@code [0, 1)}; values set outside that range are wrapped into it. */
    public float hue() { return hue; }
    /** Animation speed, used when {@link #animate()} is true. Default 0.2. */
    public float speed() { return speed; }
    /** Saturation, clamped to {@code 0..4}. Default 1. */
    public float saturation() { return saturation; }
    /** Intensity, clamped to {@code 0..1}. Default 1. */
    public float intensity() { return intensity; }
    /** Whether this band is animated. Default false. */
    public boolean animate() { return animate; }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof ChromaBand other)) return false;
        // Float.compare treats NaN as equal to NaN and tells 0.0 from -0.0, which keeps equals
        // consistent with the Float.hashCode values below.
        return Float.compare(hue, other.hue) == 0
                && Float.compare(speed, other.speed) == 0
                && Float.compare(saturation, other.saturation) == 0
                && Float.compare(intensity, other.intensity) == 0
                && animate == other.animate;
    }

    @Override
    public int hashCode() {
        int result = Float.hashCode(hue);
        result = 31 * result + Float.hashCode(speed);
        result = 31 * result + Float.hashCode(saturation);
        result = 31 * result + Float.hashCode(intensity);
        result = 31 * result + Boolean.hashCode(animate);
        return result;
    }

    /** A saturation 1, full-intensity, static (non-animated) band at the given hue. */
    public static ChromaBand hue(float hue) { return builder().hue(hue).animate(false).build(); }

    /** An animated band starting at hue 0, with speed 0.2 and full saturation and intensity. */
    public static ChromaBand rainbow() {
        return builder().hue(0f).speed(0.2f).saturation(1f).intensity(1f).animate(true).build();
    }

    public static Builder builder() { return new Builder(); }

    public static final class Builder {
        private float hue = 0f;
        private float speed = 0.2f;
        private float saturation = 1f;
        private float intensity = 1f;
        private boolean animate = false;

        /**
         * Bands can only be made through builder(), so hue wrapping and clamping always apply.
         */
        private Builder() {}

        public Builder hue(float hue) {
            // Wraps into the unit range: 1.25 gives 0.25, and -0.25 gives -0.25 % 1 = -0.25, then
            // +1 = 0.75.
            float h = hue % 1f;
            this.hue = h < 0f ? h + 1f : h;
            return this;
        }

        /**
         * Speed is not clamped, so zero and negative values are stored as given.
         */
        public Builder speed(float speed) { this.speed = speed; return this; }

        public Builder saturation(float saturation) {
            // Clamps into 0..4: 5 becomes 4, and -1 becomes 0.
            this.saturation = Math.max(0f, Math.min(4f, saturation));
            return this;
        }

        public Builder intensity(float intensity) {
            // Clamps into 0..1: 1.5 becomes 1, and -0.2 becomes 0.
            this.intensity = Math.max(0f, Math.min(1f, intensity));
            return this;
        }

        public Builder animate(boolean animate) { this.animate = animate; return this; }

        public ChromaBand build() {
            return new ChromaBand(hue, speed, saturation, intensity, animate);
        }
    }
}
