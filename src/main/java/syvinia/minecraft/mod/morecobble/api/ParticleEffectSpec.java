/*
 * Pairs a ParticleScope with a non-empty list of emitters. The builder starts with the whole-model
 * scope, turns a null scope back into it, skips null emitters, and refuses to build with an empty
 * list. Both of factories go through the same builder.
 */
package syvinia.minecraft.mod.morecobble.api;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** A scope plus the emitters that fire from it. Immutable; built via {@link Builder}. */
public final class ParticleEffectSpec {
    private final ParticleScope scope;
    private final List<ParticleEmitter> emitters;

    private ParticleEffectSpec(ParticleScope scope, List<ParticleEmitter> emitters) {
        this.scope = scope;
        // The list wrapped here is always a fresh copy made in build, so no other code holds a
        // reference through which it could change.
        this.emitters = Collections.unmodifiableList(emitters);
    }

    public ParticleScope scope() { return scope; }
    public List<ParticleEmitter> emitters() { return emitters; }

    /** Whole-model effect with the given emitters. */
    public static ParticleEffectSpec of(ParticleEmitter... emitters) {
        return builder().scope(ParticleScope.whole()).emitters(emitters).build();
    }

    /** Effect over a specific scope with the given emitters. */
    public static ParticleEffectSpec of(ParticleScope scope, ParticleEmitter... emitters) {
        return builder().scope(scope).emitters(emitters).build();
    }

    public static Builder builder() {
        return new Builder();
    }

    public static final class Builder {
        private ParticleScope scope = ParticleScope.whole();
        private final List<ParticleEmitter> emitters = new ArrayList<>();

        private Builder() {}

        public Builder scope(ParticleScope scope) {
            this.scope = scope == null ? ParticleScope.whole() : scope;
            return this;
        }

        public Builder addEmitter(ParticleEmitter emitter) {
            if (emitter != null) emitters.add(emitter);
            return this;
        }

        public Builder emitters(ParticleEmitter... emitters) {
            if (emitters != null) for (ParticleEmitter e : emitters) addEmitter(e);
            return this;
        }

        public ParticleEffectSpec build() {
            if (emitters.isEmpty()) {
                // Unlike the chroma builder, which falls back to a rainbow band, this throws; of()
                // with no emitters, or only null ones, therefore throws too.
                throw new IllegalStateException("A particle effect needs at least one emitter");
            }
            // Copying lets the builder keep taking emitters after build without changing the spec
            // it already returned.
            return new ParticleEffectSpec(scope, new ArrayList<>(emitters));
        }
    }
}
