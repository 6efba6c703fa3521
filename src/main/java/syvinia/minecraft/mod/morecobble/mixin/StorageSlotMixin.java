/*
 * Before each PC storage slot renders, binds the slot's floating state to the UUID of the Pokémon
 * returned by getPokemon, through ShimmerGuiState.bind.
 */
package syvinia.minecraft.mod.morecobble.mixin;

import com.cobblemon.mod.common.client.gui.pc.StorageSlot;
import com.cobblemon.mod.common.client.render.models.blockbench.FloatingState;
import com.cobblemon.mod.common.pokemon.Pokemon;

import net.minecraft.client.gui.GuiGraphics;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

import syvinia.minecraft.mod.morecobble.shimmer.ShimmerGuiState;

@Mixin(StorageSlot.class)
public abstract class StorageSlotMixin {
	@Shadow
	@Final
	FloatingState state;

	@Shadow
	public abstract Pokemon getPokemon();

	@Inject(method = "renderSlot", at = @At("HEAD"))
	private void morecobble$bindSlotState(GuiGraphics context, int posX, int posY, float partialTicks, CallbackInfo ci) {
		// getPokemon is read once into a local, so the null check and the UUID lookup use the same
		// value, and an empty slot binds nothing.
		Pokemon tracked = getPokemon();
		if (tracked != null) {
			ShimmerGuiState.bind(state, tracked.getUuid());
		}
	}
}
