// Stand-in of Cobblemon's Species: its id.
package com.cobblemon.mod.common.pokemon;

import net.minecraft.resources.ResourceLocation;

public class Species {
    private final ResourceLocation resourceIdentifier;

    public Species(ResourceLocation resourceIdentifier) {
        this.resourceIdentifier = resourceIdentifier;
    }

    public ResourceLocation getResourceIdentifier() { return resourceIdentifier; }
}
