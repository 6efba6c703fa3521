/*
 * Mixin accessor exposing a ModelPart's private cube list and named child map, so mod code can
 * walk a model's geometry tree.
 */
package syvinia.minecraft.mod.morecobble.mixin;

import java.util.List;
import java.util.Map;

import net.minecraft.client.model.geom.ModelPart;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

@Mixin(ModelPart.class)
public interface ModelPartAccessor {
	@Accessor("cubes")
	List<ModelPart.Cube> morecobble$cubes();

	@Accessor("children")
	Map<String, ModelPart> morecobble$children();
}
