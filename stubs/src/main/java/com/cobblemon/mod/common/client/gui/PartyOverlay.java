// Stand-in of Cobblemon's party overlay: one floating state per party slot, a new one when the
// slot's Pokémon changes; drawing the overlay draws each party Pokémon with its slot's state.
package com.cobblemon.mod.common.client.gui;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import com.cobblemon.mod.common.client.render.models.blockbench.FloatingState;
import com.cobblemon.mod.common.client.render.pokemon.PokemonRenderer;
import com.cobblemon.mod.common.pokemon.Pokemon;

import net.minecraft.client.gui.GuiGraphics;

public class PartyOverlay {
    private record SlotState(UUID pokemon, FloatingState state) {}

    private final List<Pokemon> party;
    private final Map<Integer, SlotState> states = new HashMap<>();

    public PartyOverlay(List<Pokemon> party) {
        this.party = party;
    }

    public FloatingState getPokemonState(int partySlot, UUID pokemonUUID) {
        SlotState slot = states.get(partySlot);
        if (slot == null || !slot.pokemon().equals(pokemonUUID)) {
            slot = new SlotState(pokemonUUID, new FloatingState());
            states.put(partySlot, slot);
        }
        return slot.state();
    }

    public void render(GuiGraphics context, float partialTicks) {
        for (int slot = 0; slot < party.size(); slot++) {
            Pokemon pokemon = party.get(slot);
            if (pokemon == null) continue;
            context.pose().pushPose();
            context.pose().translate(0, slot * 30F, 0);
            PokemonRenderer.drawProfilePokemon(pokemon, getPokemonState(slot, pokemon.getUuid()), context);
            context.pose().popPose();
        }
    }
}
