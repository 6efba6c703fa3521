/*
 * Mixin accessor exposing a cube's private polygon array, so mod code can read its vertices and
 * UVs.
 */
package syvinia.minecraft.mod.morecobble.mixin;

import net.minecraft.client.model.geom.ModelPart;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

@Mixin(ModelPart.Cube.class)
public interface ModelPartCubeAccessor {
	@Accessor("polygons")
	ModelPart.Polygon[] morecobble$polygons();
}
