// Stand-in of Cobblemon's PokemonEntity: an entity carrying a Pokémon and its posable state.
package com.cobblemon.mod.common.entity.pokemon;

import com.cobblemon.mod.common.client.render.models.blockbench.PosableState;
import com.cobblemon.mod.common.pokemon.Pokemon;

import net.minecraft.world.entity.Entity;

public class PokemonEntity extends Entity {
    private final Pokemon pokemon;
    private final PosableState delegate = new PosableState() {};

    public PokemonEntity(Pokemon pokemon) {
        this.pokemon = pokemon;
    }

    public Pokemon getPokemon() { return pokemon; }
    public PosableState getDelegate() { return delegate; }
}
