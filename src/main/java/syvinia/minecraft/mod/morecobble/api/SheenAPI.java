package syvinia.minecraft.mod.morecobble.api;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.resources.ResourceLocation;

/**
 * Public API for registering sheen effects. Effects may target a Pokémon species, a single
 * individual entity (by UUID), or an individual Pokémon (by Cobblemon Pokémon UUID).
 *
 * <p>Resolution priority (most specific wins): {@code pokemon} &gt; {@code entity} &gt;
 * {@code species}.
 *
 * <p>Registrations are kept in concurrent maps, so clearing/registration is thread-safe.
 */
public final class SheenAPI {

    /**
     * Static-only holder. The three maps below hold all of its state.
     */
    private SheenAPI() {
    }

    /**
     * Keys must be non-null because ConcurrentHashMap rejects null keys. Every stored list is
     * immutable and never empty, so a present entry always means at least one effect.
     */
    private static final Map<ResourceLocation, List<SheenEffect>> BY_SPECIES = new ConcurrentHashMap<>();
    private static final Map<UUID, List<SheenEffect>> BY_ENTITY = new ConcurrentHashMap<>();
    private static final Map<UUID, List<SheenEffect>> BY_POKEMON = new ConcurrentHashMap<>();

    // ---- species scope -------------------------------------------------------------------

    /** Replace the sheen for a species id; no effects clears it. */
    public static void setSpeciesEffects(ResourceLocation species, SheenEffect... effects) {
        if (effects == null || effects.length == 0) {
            clearSpecies(species);
        } else {
            // List.of copies the array, so later edits to the caller's varargs array do not leak
            // in. A null element throws NullPointerException.
            BY_SPECIES.put(species, List.of(effects));
        }
    }

    /** Append an effect to a species, keeping the effects already registered. */
    public static void addSpeciesEffect(ResourceLocation species, SheenEffect effect) {
        if (effect == null) return;
        // compute runs atomically per key, so concurrent appends to the same species are not lost.
        // The stored list is immutable, so it is copied, extended and frozen again rather than
        // edited in place.
        BY_SPECIES.compute(species, (k, existing) -> {
            List<SheenEffect> next = existing == null ? new ArrayList<>() : new ArrayList<>(existing);
            next.add(effect);
            return List.copyOf(next);
        });
    }

    public static void clearSpecies(ResourceLocation species) {
        BY_SPECIES.remove(species);
    }

    // ---- entity (UUID) scope -------------------------------------------------------------

    /** Replace the sheen for a single entity by its UUID. */
    public static void setEntityEffects(UUID uuid, SheenEffect... effects) {
        if (effects == null || effects.length == 0) {
            clearEntity(uuid);
        } else {
            BY_ENTITY.put(uuid, List.of(effects));
        }
    }

    public static void addEntityEffect(UUID uuid, SheenEffect effect) {
        if (effect == null) return;
        BY_ENTITY.compute(uuid, (k, existing) -> {
            List<SheenEffect> next = existing == null ? new ArrayList<>() : new ArrayList<>(existing);
            next.add(effect);
            return List.copyOf(next);
        });
    }

    public static void clearEntity(UUID uuid) {
        BY_ENTITY.remove(uuid);
    }

    // ---- Pokémon (Cobblemon UUID) scope --------------------------------------------------

    /** Replace the sheen for a single Cobblemon Pokémon by its UUID. */
    public static void setPokemonEffects(UUID pokemonUuid, SheenEffect... effects) {
        if (effects == null || effects.length == 0) {
            clearPokemon(pokemonUuid);
        } else {
            BY_POKEMON.put(pokemonUuid, List.of(effects));
        }
    }

    public static void addPokemonEffect(UUID pokemonUuid, SheenEffect effect) {
        if (effect == null) return;
        BY_POKEMON.compute(pokemonUuid, (k, existing) -> {
            List<SheenEffect> next = existing == null ? new ArrayList<>() : new ArrayList<>(existing);
            next.add(effect);
            return List.copyOf(next);
        });
    }

    public static void clearPokemon(UUID pokemonUuid) {
        BY_POKEMON.remove(pokemonUuid);
    }

    // ---- queries / resolution -----------------------------------------------------------

    /** @return {@code true} iff no registrations exist at any scope. */
    public static boolean isEmpty() {
        // Each map is read in turn, not as one snapshot, so concurrent writes may land between the
        // checks.
        return BY_SPECIES.isEmpty() && BY_ENTITY.isEmpty() && BY_POKEMON.isEmpty();
    }

    /**
     * Resolve effects for a given entity, favouring the most-specific match:
     * Pokémon UUID → entity UUID → species → none.
     */
    public static List<SheenEffect> effectsFor(ResourceLocation species, UUID entityUuid, UUID pokemonUuid) {
        // The first scope with any registration wins outright, and lists from different scopes are
        // never merged. For example, a Pokémon entry of one effect hides a species entry of three.
        if (pokemonUuid != null) {
            List<SheenEffect> perPokemon = BY_POKEMON.get(pokemonUuid);
            if (perPokemon != null) return perPokemon;
        }
        if (entityUuid != null) {
            List<SheenEffect> perEntity = BY_ENTITY.get(entityUuid);
            if (perEntity != null) return perEntity;
        }
        if (species != null) {
            List<SheenEffect> perSpecies = BY_SPECIES.get(species);
            if (perSpecies != null) return perSpecies;
        }
        // Every list returned here is shared and immutable, so callers must not try to modify it.
        return Collections.emptyList();
    }

    /** Clear all registrations. */
    public static void clearAll() {
        // The maps are cleared one after another, so a concurrent reader can briefly see some
        // scopes cleared and others not.
        BY_SPECIES.clear();
        BY_ENTITY.clear();
        BY_POKEMON.clear();
    }
}
