// Stand-in of Cobblemon's PC storage slot: draws its Pokémon, if any, with its own state.
package com.cobblemon.mod.common.client.gui.pc;

import com.cobblemon.mod.common.client.render.models.blockbench.FloatingState;
import com.cobblemon.mod.common.client.render.pokemon.PokemonRenderer;
import com.cobblemon.mod.common.pokemon.Pokemon;

import net.minecraft.client.gui.GuiGraphics;

public class StorageSlot {
    private final Pokemon pokemon;
    private final FloatingState state = new FloatingState();

    public StorageSlot(Pokemon pokemon) {
        this.pokemon = pokemon;
    }

    public Pokemon getPokemon() { return pokemon; }

    public void renderSlot(GuiGraphics context, int posX, int posY, float partialTicks) {
        Pokemon shown = getPokemon();
        if (shown != null) PokemonRenderer.drawProfilePokemon(shown, state, context);
    }
}
