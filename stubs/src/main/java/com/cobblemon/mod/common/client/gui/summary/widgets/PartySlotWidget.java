// Stand-in of Cobblemon's summary party slot: draws its Pokémon, if any, with its own state.
package com.cobblemon.mod.common.client.gui.summary.widgets;

import com.cobblemon.mod.common.client.render.models.blockbench.FloatingState;
import com.cobblemon.mod.common.client.render.pokemon.PokemonRenderer;
import com.cobblemon.mod.common.pokemon.Pokemon;

import net.minecraft.client.gui.GuiGraphics;

public class PartySlotWidget {
    private final Pokemon pokemon;
    private final FloatingState state = new FloatingState();

    public PartySlotWidget(Pokemon pokemon) {
        this.pokemon = pokemon;
    }

    public void renderWidget(GuiGraphics context, int mouseX, int mouseY, float partialTicks) {
        if (pokemon != null) PokemonRenderer.drawProfilePokemon(pokemon, state, context);
    }
}
