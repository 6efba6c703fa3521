// Stand-in of Minecraft's LayerDefinition: what bakes a model's part tree.
package net.minecraft.client.model.geom.builders;

import java.util.function.Supplier;

import net.minecraft.client.model.geom.ModelPart;

public class LayerDefinition {
    private final Supplier<ModelPart> baker;

    public LayerDefinition(Supplier<ModelPart> baker) {
        this.baker = baker;
    }

    public ModelPart bakeRoot() {
        return baker.get();
    }
}
