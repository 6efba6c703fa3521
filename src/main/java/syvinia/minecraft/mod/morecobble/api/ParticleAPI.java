/*
 * Keeps particle effect lists in three static concurrent maps, keyed by species id, entity UUID
 * and Pokémon UUID. The set methods replace a key's list, the add methods append to it, and the
 * clear methods drop it. Every stored value is an immutable list that is swapped whole, so a list
 * already returned by effectsFor never changes under its reader. The maps are shared process-wide,
 * and clearAll empties all three.
 */
package syvinia.minecraft.mod.morecobble.api;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.resources.ResourceLocation;

/**
 * Registry of particle effects ({@link ParticleEffectSpec}) for Cobblemon models.
 *
 * <p>A sibling of {@link ChromaAPI} with the <em>same</em> three-layer
 * pokémon → entity → species lookup.
 */
public final class ParticleAPI {
    private static final Map<ResourceLocation, List<ParticleEffectSpec>> BY_SPECIES = new ConcurrentHashMap<>();
    private static final Map<UUID, List<ParticleEffectSpec>> BY_ENTITY = new ConcurrentHashMap<>();
    private static final Map<UUID, List<ParticleEffectSpec>> BY_POKEMON = new ConcurrentHashMap<>();

    private ParticleAPI() {}

    /**
     * List.of throws a NullPointerException on a null element, unlike the add methods, which skip
     * a null effect; a null species also throws, because ConcurrentHashMap allows no null keys.
     */
    public static void setSpeciesEffects(ResourceLocation species, ParticleEffectSpec... effects) {
        if (effects == null || effects.length == 0) clearSpecies(species);
        else BY_SPECIES.put(species, List.of(effects));
    }

    public static void addSpeciesEffect(ResourceLocation species, ParticleEffectSpec effect) {
        // compute runs atomically per key, so when two threads append to the same species, both
        // effects are kept.
        if (effect != null) BY_SPECIES.compute(species, (k, existing) -> append(existing, effect));
    }

    public static void clearSpecies(ResourceLocation species) {
        BY_SPECIES.remove(species);
    }

    public static void setEntityEffects(UUID uuid, ParticleEffectSpec... effects) {
        if (effects == null || effects.length == 0) clearEntity(uuid);
        else BY_ENTITY.put(uuid, List.of(effects));
    }

    public static void addEntityEffect(UUID uuid, ParticleEffectSpec effect) {
        if (effect != null) BY_ENTITY.compute(uuid, (k, existing) -> append(existing, effect));
    }

    public static void clearEntity(UUID uuid) {
        BY_ENTITY.remove(uuid);
    }

    public static void setPokemonEffects(UUID pokemonUuid, ParticleEffectSpec... effects) {
        if (effects == null || effects.length == 0) clearPokemon(pokemonUuid);
        else BY_POKEMON.put(pokemonUuid, List.of(effects));
    }

    public static void addPokemonEffect(UUID pokemonUuid, ParticleEffectSpec effect) {
        if (effect != null) BY_POKEMON.compute(pokemonUuid, (k, existing) -> append(existing, effect));
    }

    public static void clearPokemon(UUID pokemonUuid) {
        BY_POKEMON.remove(pokemonUuid);
    }

    /** True if nothing is registered. */
    public static boolean isEmpty() {
        return BY_SPECIES.isEmpty() && BY_ENTITY.isEmpty() && BY_POKEMON.isEmpty();
    }

    /** Lookup order: pokémon → entity → species, first registered set wins. */
    public static List<ParticleEffectSpec> effectsFor(ResourceLocation species, UUID entityUuid, UUID pokemonUuid) {
        if (pokemonUuid != null) {
            List<ParticleEffectSpec> v = BY_POKEMON.get(pokemonUuid);
            // A layer that has a list hides the layers below it entirely: with two species effects
            // and one Pokémon effect registered, only the one Pokémon effect is returned.
            if (v != null) return v;
        }
        if (entityUuid != null) {
            List<ParticleEffectSpec> v = BY_ENTITY.get(entityUuid);
            if (v != null) return v;
        }
        if (species != null) {
            List<ParticleEffectSpec> v = BY_SPECIES.get(species);
            if (v != null) return v;
        }
        return Collections.emptyList();
    }

    public static void clearAll() {
        BY_SPECIES.clear();
        BY_ENTITY.clear();
        BY_POKEMON.clear();
    }

    /**
     * Copies instead of mutating, so lists already handed out stay unchanged; each append costs a
     * copy of the whole list.
     */
    private static List<ParticleEffectSpec> append(List<ParticleEffectSpec> existing, ParticleEffectSpec effect) {
        List<ParticleEffectSpec> next = (existing == null) ? new ArrayList<>() : new ArrayList<>(existing);
        next.add(effect);
        return List.copyOf(next);
    }
}
