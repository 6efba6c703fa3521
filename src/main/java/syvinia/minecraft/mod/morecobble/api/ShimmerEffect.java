package syvinia.minecraft.mod.morecobble.api;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * A complete shimmer effect to attach to an entity: one scope, plus one or more {@link ShimmerBand}s.
 */
public final class ShimmerEffect {

    private final ShimmerScope scope;
    private final List<ShimmerBand> bands;

    /**
     * build always passes a fresh copy, so this read-only view is not aliased by the builder.
     * Callers cannot modify the list bands() returns.
     */
    private ShimmerEffect(ShimmerScope scope, List<ShimmerBand> bands) {
        this.scope = scope;
        this.bands = Collections.unmodifiableList(bands);
    }

    public ShimmerScope scope() {
        return this.scope;
    }

    public List<ShimmerBand> bands() {
        return this.bands;
    }

    /** Start building an effect. */
    public static Builder builder() {
        return new Builder();
    }

    /** Effect with the given scope and bands. */
    public static ShimmerEffect of(ShimmerScope scope, ShimmerBand... bands) {
        return builder().scope(scope).bands(bands).build();
    }

    /** Convenience: whole-model effect. */
    public static ShimmerEffect of(ShimmerBand... bands) {
        return builder().scope(ShimmerScope.whole()).bands(bands).build();
    }

    /** Fluent builder for {@link ShimmerEffect}. */
    public static final class Builder {
        private ShimmerScope scope = ShimmerScope.whole();
        private final List<ShimmerBand> bands = new ArrayList<>();

        private Builder() {
        }

        public Builder scope(ShimmerScope scope) {
            // A null scope falls back to the whole model instead of being stored.
            this.scope = scope == null ? ShimmerScope.whole() : scope;
            return this;
        }

        public Builder addBand(ShimmerBand band) {
            // Null bands are dropped silently, including those passed through bands(...).
            if (band != null) {
                this.bands.add(band);
            }
            return this;
        }

        public Builder bands(ShimmerBand... bands) {
            if (bands != null) {
                for (ShimmerBand band : bands) addBand(band);
            }
            return this;
        }

        public ShimmerEffect build() {
            // The rainbow band goes into this effect's copy only, so the builder stays as it was.
            List<ShimmerBand> built = new ArrayList<>(this.bands);
            if (built.isEmpty()) {
                // A bare effect still needs at least one band to do anything.
                built.add(ShimmerBand.rainbow());
            }
            return new ShimmerEffect(this.scope, built);
        }
    }
}
