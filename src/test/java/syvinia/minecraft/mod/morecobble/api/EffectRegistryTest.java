/*
 * Checks the rules shared by the shimmer, sheen, chroma and particle effect APIs, and the clamping
 * done by their builders. The Registry adapter puts each static API behind the same six calls, so
 * one script, check, runs unchanged against all four. The APIs keep their state statically, so
 * each run of check overwrites the species, entity and Pokémon layers for the fixed keys below.
 * The remaining tests call the band, effect, emitter and scope builders directly.
 */
package syvinia.minecraft.mod.morecobble.api;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.util.List;
import java.util.UUID;
import java.util.function.Supplier;

import net.minecraft.resources.ResourceLocation;

import org.joml.Vector3f;
import org.junit.jupiter.api.Test;

/** The rules of the four effect registries and of the builders that decoding relies on. */
class EffectRegistryTest {
    /**
     * Fixed keys for the three lookup layers; other random UUIDs are used below as targets that
     * have no layer.
     */
    static final ResourceLocation SPECIES = ResourceLocation.parse("cobblemon:sample");
    static final UUID ENTITY = UUID.randomUUID();
    static final UUID POKEMON = UUID.randomUUID();

    /** One registry, seen through the calls every API has. */
    interface Registry<E> {
        E make();
        void setSpecies(List<E> effects);
        void setEntity(List<E> effects);
        void setPokemon(List<E> effects);
        void addEntity(E effect);
        List<E> lookup(ResourceLocation species, UUID entity, UUID pokemon);
    }

    /**
     * Each adapter turns the list into an array because the APIs take arrays; make builds one
     * default effect per API, such as a rainbow shimmer band or an emitter whose effect is
     * SPECIES.
     */
    static List<Registry<?>> registries() {
        return List.of(
                new Registry<ShimmerEffect>() {
                    public ShimmerEffect make() { return ShimmerEffect.of(ShimmerBand.rainbow()); }
                    public void setSpecies(List<ShimmerEffect> e) { ShimmerAPI.setSpeciesEffects(SPECIES, e.toArray(ShimmerEffect[]::new)); }
                    public void setEntity(List<ShimmerEffect> e) { ShimmerAPI.setEntityEffects(ENTITY, e.toArray(ShimmerEffect[]::new)); }
                    public void setPokemon(List<ShimmerEffect> e) { ShimmerAPI.setPokemonEffects(POKEMON, e.toArray(ShimmerEffect[]::new)); }
                    public void addEntity(ShimmerEffect e) { ShimmerAPI.addEntityEffect(ENTITY, e); }
                    public List<ShimmerEffect> lookup(ResourceLocation s, UUID e, UUID p) { return ShimmerAPI.effectsFor(s, e, p); }
                },
                new Registry<SheenEffect>() {
                    public SheenEffect make() { return SheenEffect.of(SheenBand.sheen()); }
                    public void setSpecies(List<SheenEffect> e) { SheenAPI.setSpeciesEffects(SPECIES, e.toArray(SheenEffect[]::new)); }
                    public void setEntity(List<SheenEffect> e) { SheenAPI.setEntityEffects(ENTITY, e.toArray(SheenEffect[]::new)); }
                    public void setPokemon(List<SheenEffect> e) { SheenAPI.setPokemonEffects(POKEMON, e.toArray(SheenEffect[]::new)); }
                    public void addEntity(SheenEffect e) { SheenAPI.addEntityEffect(ENTITY, e); }
                    public List<SheenEffect> lookup(ResourceLocation s, UUID e, UUID p) { return SheenAPI.effectsFor(s, e, p); }
                },
                new Registry<ChromaEffect>() {
                    public ChromaEffect make() { return ChromaEffect.of(ChromaBand.rainbow()); }
                    public void setSpecies(List<ChromaEffect> e) { ChromaAPI.setSpeciesEffects(SPECIES, e.toArray(ChromaEffect[]::new)); }
                    public void setEntity(List<ChromaEffect> e) { ChromaAPI.setEntityEffects(ENTITY, e.toArray(ChromaEffect[]::new)); }
                    public void setPokemon(List<ChromaEffect> e) { ChromaAPI.setPokemonEffects(POKEMON, e.toArray(ChromaEffect[]::new)); }
                    public void addEntity(ChromaEffect e) { ChromaAPI.addEntityEffect(ENTITY, e); }
                    public List<ChromaEffect> lookup(ResourceLocation s, UUID e, UUID p) { return ChromaAPI.effectsFor(s, e, p); }
                },
                new Registry<ParticleEffectSpec>() {
                    public ParticleEffectSpec make() { return ParticleEffectSpec.of(ParticleEmitter.of(SPECIES)); }
                    public void setSpecies(List<ParticleEffectSpec> e) { ParticleAPI.setSpeciesEffects(SPECIES, e.toArray(ParticleEffectSpec[]::new)); }
                    public void setEntity(List<ParticleEffectSpec> e) { ParticleAPI.setEntityEffects(ENTITY, e.toArray(ParticleEffectSpec[]::new)); }
                    public void setPokemon(List<ParticleEffectSpec> e) { ParticleAPI.setPokemonEffects(POKEMON, e.toArray(ParticleEffectSpec[]::new)); }
                    public void addEntity(ParticleEffectSpec e) { ParticleAPI.addEntityEffect(ENTITY, e); }
                    public List<ParticleEffectSpec> lookup(ResourceLocation s, UUID e, UUID p) { return ParticleAPI.effectsFor(s, e, p); }
                });
    }

    @Test
    void lookupOrderSetNoneAndAppend() {
        for (Registry<?> registry : registries()) check(registry);
    }

    /**
     * Runs one registry through the layer rules: a and b form the species layer, c the entity
     * layer, d the Pokémon layer, and x is appended later.
     */
    private static <E> void check(Registry<E> registry) {
        E a = registry.make(), b = registry.make(), c = registry.make(), d = registry.make(), x = registry.make();
        registry.setSpecies(List.of(a, b));
        registry.setEntity(List.of(c));
        registry.setPokemon(List.of(d));
        // Pokémon, then entity, then species; the first layer found wins whole
        assertEquals(List.of(d), registry.lookup(SPECIES, ENTITY, POKEMON));
        // A Pokémon UUID with no layer falls through to the entity layer.
        assertEquals(List.of(c), registry.lookup(SPECIES, ENTITY, UUID.randomUUID()));
        // An unknown entity and a null Pokémon fall through to the species layer, which keeps its
        // two effects in order.
        assertEquals(List.of(a, b), registry.lookup(SPECIES, UUID.randomUUID(), null));
        // setting no effects clears that layer
        registry.setPokemon(List.of());
        assertEquals(List.of(c), registry.lookup(SPECIES, ENTITY, POKEMON));
        // add appends, and a list already handed out stays as it was
        List<E> handedOut = registry.lookup(null, ENTITY, null);
        registry.addEntity(x);
        assertEquals(List.of(c, x), registry.lookup(null, ENTITY, null));
        assertEquals(List.of(c), handedOut);
    }

    @Test
    void colourCountsAreCapped() {
        // Nine colours go in and the builders keep the first eight in order; calling colours()
        // with none throws IllegalArgumentException instead of building a band with no colours.
        int[] nine = {1, 2, 3, 4, 5, 6, 7, 8, 9};
        assertArrayEquals(new int[]{1, 2, 3, 4, 5, 6, 7, 8}, ShimmerBand.builder().colors(nine).build().colors());
        assertArrayEquals(new int[]{1, 2, 3, 4, 5, 6, 7, 8}, SheenBand.builder().colors(nine).build().colors());
        assertThrows(IllegalArgumentException.class, () -> ShimmerBand.builder().colors());
        assertThrows(IllegalArgumentException.class, () -> SheenBand.builder().colors());
    }

    @Test
    void directionIsNormalisedWithPlusYForZero() {
        // A direction is scaled to length one: (3, 0, 4) has length 5, giving (0.6, 0, 0.8); the
        // zero vector has no direction, so +Y is used.
        assertEquals(new Vector3f(0.6f, 0, 0.8f), ShimmerBand.builder().direction(3, 0, 4).build().direction());
        assertEquals(new Vector3f(0, 1, 0), ShimmerBand.builder().direction(0, 0, 0).build().direction());
        assertEquals(new Vector3f(0.6f, 0, 0.8f), SheenBand.builder().direction(3, 0, 4).build().direction());
        assertEquals(new Vector3f(0, 1, 0), SheenBand.builder().direction(0, 0, 0).build().direction());
    }

    @Test
    void hueWrapsAndSaturationAndIntensityClamp() {
        // Hue keeps only its fractional part, so 1.25 becomes 0.25 and -0.25 wraps to 0.75;
        // saturation is clamped to 0..4 and intensity to 0..1 on each of the three band types.
        assertEquals(0.25f, ChromaBand.builder().hue(1.25f).build().hue(), 1e-6f);
        assertEquals(0.75f, ChromaBand.builder().hue(-0.25f).build().hue(), 1e-6f);
        assertEquals(4f, ChromaBand.builder().saturation(5f).build().saturation());
        assertEquals(0f, ChromaBand.builder().saturation(-1f).build().saturation());
        assertEquals(1f, ChromaBand.builder().intensity(1.5f).build().intensity());
        assertEquals(0f, ShimmerBand.builder().intensity(-0.2f).build().intensity());
        assertEquals(1f, SheenBand.builder().intensity(2f).build().intensity());
    }

    @Test
    void particleEffectNeedsAnEmitterAndEmitterAnEffect() {
        // A particle effect with no emitter, one built from a null emitter, and an emitter given a
        // speed but no effect all throw IllegalStateException.
        assertThrows(IllegalStateException.class, () -> ParticleEffectSpec.builder().build());
        assertThrows(IllegalStateException.class, () -> ParticleEffectSpec.of((ParticleEmitter) null));
        assertThrows(IllegalStateException.class, () -> ParticleEmitter.builder().speed(2).build());
    }

    @Test
    void scopeNeedsABoneNameAndASlotOfZeroOrMore() {
        // Each of the four scope types rejects an empty bone name, a null bone name for a cube and
        // a negative slot with IllegalArgumentException; ParticleScope's cube takes a third flag.
        List<Supplier<?>> bad = List.of(
                () -> ShimmerScope.bone(""), () -> ShimmerScope.cube(null, 0), () -> ShimmerScope.cube("body", -1),
                () -> SheenScope.bone(""), () -> SheenScope.cube(null, 0), () -> SheenScope.cube("body", -1),
                () -> ChromaScope.bone(""), () -> ChromaScope.cube(null, 0), () -> ChromaScope.cube("body", -1),
                () -> ParticleScope.bone(""), () -> ParticleScope.cube(null, 0), () -> ParticleScope.cube("body", -1, true));
        for (Supplier<?> scope : bad) assertThrows(IllegalArgumentException.class, scope::get);
        // Slot 0 is allowed, and the two-argument cube sets its rotated flag to false.
        assertEquals(new ShimmerScope.Cube("body", 0, false), ShimmerScope.cube("body", 0));
    }
}
