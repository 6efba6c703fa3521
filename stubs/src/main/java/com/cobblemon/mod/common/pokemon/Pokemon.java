// Stand-in of Cobblemon's Pokemon: its UUID and species.
package com.cobblemon.mod.common.pokemon;

import java.util.UUID;

public class Pokemon {
    private UUID uuid = UUID.randomUUID();
    private Species species;

    public UUID getUuid() { return uuid; }
    public void setUuid(UUID uuid) { this.uuid = uuid; }
    public Species getSpecies() { return species; }
    public void setSpecies(Species species) { this.species = species; }
}
