package syvinia.minecraft.mod.morecobble.api;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.resources.ResourceLocation;

/**
 * Public API for registering shimmer effects. Effects may target a Pokémon species, a single
 * individual entity (by UUID), or an individual Pokémon (by Cobblemon Pokémon UUID).
 *
 * <p>Resolution priority (most specific wins): {@code pokemon} &gt; {@code entity} &gt; {@code species}.
 *
 * <p>Registrations are kept in concurrent maps, so clearing/registration is thread-safe.
 */
public final class ShimmerAPI {

    /**
     * Static-only holder. The three maps hold all of its state, and their keys must be non-null
     * because ConcurrentHashMap rejects null keys.
     */
    private ShimmerAPI() {
    }

    // species (namespaced id) -> effect
    private static final Map<ResourceLocation, List<ShimmerEffect>> BY_SPECIES = new ConcurrentHashMap<>();
    // entity uuid -> effect
    private static final Map<UUID, List<ShimmerEffect>> BY_ENTITY = new ConcurrentHashMap<>();
    // cobblemon pokemon uuid -> effect
    private static final Map<UUID, List<ShimmerEffect>> BY_POKEMON = new ConcurrentHashMap<>();

    // ---- species scope -------------------------------------------------------------------

    /** Replace the shimmer for a species id; no effects clears it. */
    public static void setSpeciesEffects(ResourceLocation species, ShimmerEffect... effects) {
        // A null or empty array removes the entry. Together with add always adding one, this means
        // a stored list is never empty.
        if (effects == null || effects.length == 0) {
            clearSpecies(species);
        } else {
            // List.of copies the varargs array and throws NullPointerException on a null element.
            BY_SPECIES.put(species, List.of(effects));
        }
    }

    /** Append an effect to a species, keeping the effects already registered. */
    public static void addSpeciesEffect(ResourceLocation species, ShimmerEffect effect) {
        if (effect == null) return;
        // compute is atomic per key, so two threads appending to one species both keep their
        // effect. The immutable list is copied, extended and frozen again, never edited in place.
        BY_SPECIES.compute(species, (k, existing) -> {
            List<ShimmerEffect> next = existing == null ? new ArrayList<>() : new ArrayList<>(existing);
            next.add(effect);
            return List.copyOf(next);
        });
    }

    public static void clearSpecies(ResourceLocation species) {
        BY_SPECIES.remove(species);
    }

    // ---- entity (UUID) scope -------------------------------------------------------------

    /** Replace the shimmer for a single entity by its UUID. */
    public static void setEntityEffects(UUID uuid, ShimmerEffect... effects) {
        if (effects == null || effects.length == 0) {
            clearEntity(uuid);
        } else {
            BY_ENTITY.put(uuid, List.of(effects));
        }
    }

    public static void addEntityEffect(UUID uuid, ShimmerEffect effect) {
        if (effect == null) return;
        BY_ENTITY.compute(uuid, (k, existing) -> {
            List<ShimmerEffect> next = existing == null ? new ArrayList<>() : new ArrayList<>(existing);
            next.add(effect);
            return List.copyOf(next);
        });
    }

    public static void clearEntity(UUID uuid) {
        BY_ENTITY.remove(uuid);
    }

    // ---- Pokémon (Cobblemon UUID) scope --------------------------------------------------

    /** Replace the shimmer for a single Cobblemon Pokémon by its UUID. */
    public static void setPokemonEffects(UUID pokemonUuid, ShimmerEffect... effects) {
        if (effects == null || effects.length == 0) {
            clearPokemon(pokemonUuid);
        } else {
            BY_POKEMON.put(pokemonUuid, List.of(effects));
        }
    }

    public static void addPokemonEffect(UUID pokemonUuid, ShimmerEffect effect) {
        if (effect == null) return;
        BY_POKEMON.compute(pokemonUuid, (k, existing) -> {
            List<ShimmerEffect> next = existing == null ? new ArrayList<>() : new ArrayList<>(existing);
            next.add(effect);
            return List.copyOf(next);
        });
    }

    public static void clearPokemon(UUID pokemonUuid) {
        BY_POKEMON.remove(pokemonUuid);
    }

    // ---- queries -------------------------------------------------------------------------

    /** @return {@code true} iff no registrations exist at any scope. */
    public static boolean isEmpty() {
        // The three maps are read one after another, not as a single snapshot, so concurrent
        // writes may fall between the checks.
        return BY_SPECIES.isEmpty() && BY_ENTITY.isEmpty() && BY_POKEMON.isEmpty();
    }

    /**
     * Resolve effects for a given entity, favouring the most-specific match:
     * Pokémon UUID → entity UUID → species → none.
     *
     * @param species resolved species id (may be null)
     * @param entityUuid raw entity UUID (may be null)
     * @param pokemonUuid Cobblemon pokemon UUID (may be null)
     */
    public static List<ShimmerEffect> effectsFor(ResourceLocation species, UUID entityUuid, UUID pokemonUuid) {
        // Lookup stops at the first scope that has any entry, and scopes are never merged. For
        // example, one per-entity effect hides a species entry of three.
        if (pokemonUuid != null) {
            List<ShimmerEffect> perPokemon = BY_POKEMON.get(pokemonUuid);
            if (perPokemon != null) return perPokemon;
        }
        if (entityUuid != null) {
            List<ShimmerEffect> perEntity = BY_ENTITY.get(entityUuid);
            if (perEntity != null) return perEntity;
        }
        if (species != null) {
            List<ShimmerEffect> perSpecies = BY_SPECIES.get(species);
            if (perSpecies != null) return perSpecies;
        }
        // Both this empty list and the stored lists are shared and immutable, so callers must not
        // modify what is returned.
        return Collections.emptyList();
    }

    /** Clear all registrations. */
    public static void clearAll() {
        // Cleared one map at a time, so a concurrent reader may briefly see only some scopes
        // emptied.
        BY_SPECIES.clear();
        BY_ENTITY.clear();
        BY_POKEMON.clear();
    }
}
