package syvinia.minecraft.mod.morecobble.api;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * One chroma effect: an ordered list of {@link ChromaBand}s applied to a
 * {@link ChromaScope} on the target model.
 *
 * <p>The scope decides <i>which</i> part is affected (whole model, a named bone,
 * or one cube of a bone); the bands inside decide <i>what colour</i>.
 *
 * Build once and reuse — instances are immutable.
 */
public final class ChromaEffect {
    private final ChromaScope scope;
    private final List<ChromaBand> bands;

    private ChromaEffect(ChromaScope scope, List<ChromaBand> bands) {
        this.scope = scope;
        // The list passed in is the fresh copy made by build, so later changes to the builder
        // never reach this effect.
        this.bands = Collections.unmodifiableList(bands);
    }

    /** The scope this effect applies to. */
    public ChromaScope scope() {
        return scope;
    }

    /** The ordered bands. Never empty — the builder defaults to {@link ChromaBand#rainbow()}. */
    public List<ChromaBand> bands() {
        return bands;
    }

    public static Builder builder() {
        return new Builder();
    }

    /** Sugar: an effect over the whole model. */
    public static ChromaEffect of(ChromaBand... bands) {
        return builder().scope(ChromaScope.whole()).bands(bands).build();
    }

    /** Sugar: an effect over a specific scope. */
    public static ChromaEffect of(ChromaScope scope, ChromaBand... bands) {
        return builder().scope(scope).bands(bands).build();
    }

    public static final class Builder {
        private ChromaScope scope = ChromaScope.whole();
        private final List<ChromaBand> bands = new ArrayList<>();

        private Builder() {}

        /** Defaults to {@link ChromaScope#whole()} if not set. */
        public Builder scope(ChromaScope scope) {
            // A null scope falls back to the whole model instead of being stored.
            this.scope = scope == null ? ChromaScope.whole() : scope;
            return this;
        }

        public Builder addBand(ChromaBand band) {
            // Null bands are dropped quietly, so bands(null) or an all-null array ends in the
            // rainbow fallback.
            if (band != null) bands.add(band);
            return this;
        }

        public Builder bands(ChromaBand... bands) {
            if (bands != null) for (ChromaBand b : bands) addBand(b);
            return this;
        }

        public ChromaEffect build() {
            // Each build takes its own copy, so one builder can produce several independent
            // effects.
            List<ChromaBand> built = new ArrayList<>(bands);
            // An effect without bands falls back to a single rainbow band.
            if (built.isEmpty()) built.add(ChromaBand.rainbow());
            return new ChromaEffect(scope, built);
        }
    }
}
