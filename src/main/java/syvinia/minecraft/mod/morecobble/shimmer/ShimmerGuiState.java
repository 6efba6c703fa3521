package syvinia.minecraft.mod.morecobble.shimmer;

import com.cobblemon.mod.common.client.render.models.blockbench.PosableState;

import java.util.Collections;
import java.util.Map;
import java.util.UUID;
import java.util.WeakHashMap;

/**
 * Maps a PosableState to the Pokémon UUID it renders for, the only handle available in GUI passes
 * where there is no PokemonEntity. Weakly keyed so discarded states are released.
 */
public final class ShimmerGuiState {
    /**
     * WeakHashMap is not thread-safe by itself, so access goes through the synchronized wrapper.
     */
    private static final Map<PosableState, UUID> STATE_TO_POKEMON = Collections.synchronizedMap(new WeakHashMap<>());

    private ShimmerGuiState() {
    }

    /**
     * Null state or UUID is ignored, so the map never holds nulls.
     */
    public static void bind(PosableState state, UUID pokemonUuid) {
        if (state != null && pokemonUuid != null) {
            STATE_TO_POKEMON.put(state, pokemonUuid);
        }
    }

    /**
     * Null for a null state or one that was never bound.
     */
    public static UUID uuidFor(PosableState state) {
        return state == null ? null : STATE_TO_POKEMON.get(state);
    }
}
