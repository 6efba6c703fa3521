package syvinia.minecraft.mod.morecobble.api;

import java.util.Objects;

import net.minecraft.resources.ResourceLocation;

/**
 * One particle emitter: a particle effect id plus a speed.
 */
public final class ParticleEmitter {
    private final ResourceLocation effect;
    private final float speed;

    private ParticleEmitter(ResourceLocation effect, float speed) {
        this.effect = effect;
        this.speed = speed;
    }

    /** The particle effect identifier. */
    public ResourceLocation effect() { return effect; }

    /** Speed multiplier. Default 1. */
    public float speed() { return speed; }

    /** An emitter for the given effect with the default speed. */
    public static ParticleEmitter of(ResourceLocation effect) {
        return builder().effect(effect).build();
    }

    /** An emitter for the given effect with the given speed. */
    public static ParticleEmitter of(ResourceLocation effect, float speed) {
        return builder().effect(effect).speed(speed).build();
    }

    public static Builder builder() {
        return new Builder();
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof ParticleEmitter other)) return false;
        // build guarantees effect is non-null, so effect.equals cannot throw NullPointerException.
        return Float.compare(speed, other.speed) == 0
                && effect.equals(other.effect);
    }

    @Override
    public int hashCode() {
        // Objects.hash boxes speed and uses Float.hashCode, which matches the Float.compare test
        // in equals.
        return Objects.hash(effect, speed);
    }

    public static final class Builder {
        private ResourceLocation effect;
        private float speed = 1f;

        private Builder() {}

        public Builder effect(ResourceLocation effect) { this.effect = effect; return this; }

        /**
         * Speed is not validated, so zero and negative values are stored as given.
         */
        public Builder speed(float speed) { this.speed = speed; return this; }

        /**
         * An emitter without an effect id cannot be built, so effect() is never null.
         */
        public ParticleEmitter build() {
            if (effect == null) {
                throw new IllegalStateException("A particle emitter needs an effect id");
            }
            return new ParticleEmitter(effect, speed);
        }
    }
}
