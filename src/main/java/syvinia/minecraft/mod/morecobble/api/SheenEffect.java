package syvinia.minecraft.mod.morecobble.api;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * A complete effect to attach to an entity: one scope, plus one or more {@link SheenBand}s.
 */
public final class SheenEffect {

    private final SheenScope scope;
    private final List<SheenBand> bands;

    /**
     * build always passes a fresh copy, so the builder does not alias this read-only view. Callers
     * cannot modify the list bands() returns.
     */
    private SheenEffect(SheenScope scope, List<SheenBand> bands) {
        this.scope = scope;
        this.bands = Collections.unmodifiableList(bands);
    }

    public SheenScope scope() {
        return this.scope;
    }

    public List<SheenBand> bands() {
        return this.bands;
    }

    /** Start building an effect. */
    public static Builder builder() {
        return new Builder();
    }

    /** Effect with the given scope and bands. */
    public static SheenEffect of(SheenScope scope, SheenBand... bands) {
        return builder().scope(scope).bands(bands).build();
    }

    /** Convenience: whole-model effect. */
    public static SheenEffect of(SheenBand... bands) {
        return builder().scope(SheenScope.whole()).bands(bands).build();
    }

    /** Fluent builder for {@link SheenEffect}. */
    public static final class Builder {
        private SheenScope scope = SheenScope.whole();
        private final List<SheenBand> bands = new ArrayList<>();

        private Builder() {
        }

        public Builder scope(SheenScope scope) {
            // A null scope falls back to the whole model instead of being stored.
            this.scope = scope == null ? SheenScope.whole() : scope;
            return this;
        }

        public Builder addBand(SheenBand band) {
            // Null bands are skipped silently, including those passed through bands(...).
            if (band != null) {
                this.bands.add(band);
            }
            return this;
        }

        public Builder bands(SheenBand... bands) {
            if (bands != null) {
                for (SheenBand band : bands) addBand(band);
            }
            return this;
        }

        public SheenEffect build() {
            // The default band goes into this effect's copy only, so the builder stays as it was.
            List<SheenBand> built = new ArrayList<>(this.bands);
            if (built.isEmpty()) {
                // An effect without bands gets the default sheen band.
                built.add(SheenBand.sheen());
            }
            return new SheenEffect(this.scope, built);
        }
    }
}
