package syvinia.minecraft.mod.morecobble.api;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.resources.ResourceLocation;

/**
 * Registry of {@link ChromaEffect}s for Cobblemon models.
 *
 * <p>Effects are {@link ChromaEffect}s, each a {@link ChromaScope} plus an ordered
 * list of {@link ChromaBand}s.
 *
 * <h3>Lookup precedence</h3>
 * Effects can be registered per species, per entity and per Pokémon. A lookup tries
 * the layers from most specific to least and returns the first that has effects:
 * <b>pokémon → entity → species</b>.
 *
 * <p>Scopes name bones by <i>strings</i>, so the registry stores no renderer objects.
 *
 * <p>Backed by concurrent maps.
 */
public final class ChromaAPI {
    /**
     * Every stored list is immutable (built with List.of or List.copyOf), so effectsFor can hand
     * it out directly and a reader never sees a list being modified.
     */
    private static final Map<ResourceLocation, List<ChromaEffect>> BY_SPECIES = new ConcurrentHashMap<>();
    private static final Map<UUID, List<ChromaEffect>> BY_ENTITY = new ConcurrentHashMap<>();
    private static final Map<UUID, List<ChromaEffect>> BY_POKEMON = new ConcurrentHashMap<>();

    private ChromaAPI() {}

    // ---- Species-wide defaults ------------------------------------------------

    /** Sets the default effects for {@code species}. An empty set clears it. */
    public static void setSpeciesEffects(ResourceLocation species, ChromaEffect... effects) {
        // Null or empty input removes the entry instead of storing an empty list, which would
        // otherwise hide the entity and Pokémon layers below it. A null species key makes the map
        // throw NullPointerException, and List.of throws on any null element.
        if (effects == null || effects.length == 0) clearSpecies(species);
        else BY_SPECIES.put(species, List.of(effects));
    }

    /** Appends one effect to a species' effect set. */
    public static void addSpeciesEffect(ResourceLocation species, ChromaEffect effect) {
        if (effect == null) return;
        // compute is atomic per key, so concurrent appends to one species are not lost. Copying on
        // write leaves lists that were already returned unchanged.
        BY_SPECIES.compute(species, (k, existing) -> {
            List<ChromaEffect> next = existing == null ? new ArrayList<>() : new ArrayList<>(existing);
            next.add(effect);
            return List.copyOf(next);
        });
    }

    /**
     * ConcurrentHashMap rejects a null key, so a null species throws NullPointerException here
     * too.
     */
    public static void clearSpecies(ResourceLocation species) {
        BY_SPECIES.remove(species);
    }

    // ---- Per-entity overrides -------------------------------------------------

    /** Sets the effect set for one entity, keyed by its UUID. An empty set clears it. */
    public static void setEntityEffects(UUID uuid, ChromaEffect... effects) {
        if (effects == null || effects.length == 0) clearEntity(uuid);
        else BY_ENTITY.put(uuid, List.of(effects));
    }

    public static void addEntityEffect(UUID uuid, ChromaEffect effect) {
        if (effect == null) return;
        BY_ENTITY.compute(uuid, (k, existing) -> {
            List<ChromaEffect> next = existing == null ? new ArrayList<>() : new ArrayList<>(existing);
            next.add(effect);
            return List.copyOf(next);
        });
    }

    public static void clearEntity(UUID uuid) {
        BY_ENTITY.remove(uuid);
    }

    // ---- Per-pokémon overrides ------------------------------------------------

    /** Pins an effect set to one specific Pokémon instance. An empty set clears it. */
    public static void setPokemonEffects(UUID pokemonUuid, ChromaEffect... effects) {
        if (effects == null || effects.length == 0) clearPokemon(pokemonUuid);
        else BY_POKEMON.put(pokemonUuid, List.of(effects));
    }

    /** Appends one effect to a Pokémon instance's effect set. */
    public static void addPokemonEffect(UUID pokemonUuid, ChromaEffect effect) {
        if (effect == null) return;
        BY_POKEMON.compute(pokemonUuid, (k, existing) -> {
            List<ChromaEffect> next = existing == null ? new ArrayList<>() : new ArrayList<>(existing);
            next.add(effect);
            return List.copyOf(next);
        });
    }

    public static void clearPokemon(UUID pokemonUuid) {
        BY_POKEMON.remove(pokemonUuid);
    }

    // ---- Introspection / walker API -------------------------------------------

    /** True if nothing is registered. */
    public static boolean isEmpty() {
        // The three maps are checked one after another, not as one snapshot, so a concurrent add
        // or clear can be missed.
        return BY_SPECIES.isEmpty() && BY_ENTITY.isEmpty() && BY_POKEMON.isEmpty();
    }

    /**
     * Resolves the effects for a given species/entity/Pokémon, pokémon → entity → species.
     *
     * @param pokemonUuid the Pokémon instance UUID, or {@code null} if not applicable
     * @return the first registered set in that order, or an empty list
     */
    public static List<ChromaEffect> effectsFor(ResourceLocation species, UUID entityUuid, UUID pokemonUuid) {
        // The first non-null layer wins outright and layers are never merged. A single Pokémon
        // effect hides every entity and species effect. A null argument just skips its layer, and
        // the result is always non-null and unmodifiable.
        if (pokemonUuid != null) {
            List<ChromaEffect> v = BY_POKEMON.get(pokemonUuid);
            if (v != null) return v;
        }
        if (entityUuid != null) {
            List<ChromaEffect> v = BY_ENTITY.get(entityUuid);
            if (v != null) return v;
        }
        if (species != null) {
            List<ChromaEffect> v = BY_SPECIES.get(species);
            if (v != null) return v;
        }
        return Collections.emptyList();
    }

    /** Removes every registered effect. */
    public static void clearAll() {
        // Each map is cleared separately, so a concurrent lookup can see some layers emptied and
        // others not.
        BY_SPECIES.clear();
        BY_ENTITY.clear();
        BY_POKEMON.clear();
    }
}
