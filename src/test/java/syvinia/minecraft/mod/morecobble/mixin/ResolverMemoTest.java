/*
 * Checks how VaryingRenderableResolver memoises its answers. The resolver keeps the test's own
 * mutable list, so replacing or adding a variation after a first resolve shows whether the next
 * answer came from the memo or from a fresh resolution. Answers without a condition are memoised
 * per aspect set; conditional variations and null answers are not.
 */
package syvinia.minecraft.mod.morecobble.mixin;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.function.Predicate;

import com.cobblemon.mod.common.client.render.ModelAssetVariation;
import com.cobblemon.mod.common.client.render.ModelLayer;
import com.cobblemon.mod.common.client.render.VaryingRenderableResolver;
import com.cobblemon.mod.common.client.render.models.blockbench.FloatingState;
import com.cobblemon.mod.common.client.render.models.blockbench.PosableState;

import net.minecraft.resources.ResourceLocation;

import org.junit.jupiter.api.Test;

/** A resolver without conditions answers from a memo per aspect set. */
class ResolverMemoTest {
    static ModelAssetVariation variation(Set<String> aspects, String name, Predicate<PosableState> condition) {
        // One id serves as both poser and model; a null name gives a variation with no poser,
        // model or layers.
        ResourceLocation id = name == null ? null : ResourceLocation.parse("test:" + name);
        return new ModelAssetVariation(aspects, id, id, null, name == null ? null : List.of(new ModelLayer(name)), condition);
    }

    static FloatingState state(String... aspects) {
        FloatingState state = new FloatingState();
        state.setCurrentAspects(Set.of(aspects));
        return state;
    }

    static String resolved(VaryingRenderableResolver resolver, PosableState state) {
        // Joins poser, model and layers into one string so one comparison covers all three
        // answers.
        return resolver.getResolvedPoser(state) + " " + resolver.getResolvedModel(state) + " " + resolver.getResolvedLayers(state);
    }

    @Test
    void withoutConditionsAnEqualAspectSetIsAnsweredFromTheMemo() {
        List<ModelAssetVariation> variations = new ArrayList<>(List.of(variation(Set.of(), "first", null)));
        VaryingRenderableResolver resolver = new VaryingRenderableResolver(variations);
        String first = "test:first test:first [ModelLayer[name=first]]";
        assertEquals(first, resolved(resolver, state()));
        variations.set(0, variation(Set.of(), "second", null));
        // The aspect set is still empty, so the memo answers first even though the list now holds
        // second.
        assertEquals(first, resolved(resolver, state()));
        // The set {shiny} has no memo entry yet, so it resolves against the changed list.
        assertEquals("test:second test:second [ModelLayer[name=second]]", resolved(resolver, state("shiny")));
    }

    @Test
    void withAConditionEveryCallResolvesAfresh() {
        List<ModelAssetVariation> variations = new ArrayList<>(List.of(variation(Set.of(), "first", state -> true)));
        VaryingRenderableResolver resolver = new VaryingRenderableResolver(variations);
        resolved(resolver, state());
        // The condition makes every call resolve afresh, so the replacement is seen at once.
        variations.set(0, variation(Set.of(), "second", state -> true));
        assertEquals("test:second test:second [ModelLayer[name=second]]", resolved(resolver, state()));
    }

    @Test
    void aNullResultIsNotMemoised() {
        List<ModelAssetVariation> variations = new ArrayList<>(List.of(variation(Set.of("shiny"), "shiny", null)));
        VaryingRenderableResolver resolver = new VaryingRenderableResolver(variations);
        // The only variation needs the shiny aspect, so an empty aspect set resolves to null;
        // because null is not memoised, the plain variation added next is found.
        assertNull(resolver.getResolvedModel(state()));
        variations.add(variation(Set.of(), "plain", null));
        assertEquals("test:plain test:plain [ModelLayer[name=plain]]", resolved(resolver, state()));
    }
}
