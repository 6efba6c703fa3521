/*
 * After the party overlay looks up the floating render state for a party slot, passes that state
 * and the Pokémon's UUID to ShimmerGuiState.bind, tying the portrait's state to that Pokémon.
 */
package syvinia.minecraft.mod.morecobble.mixin;

import com.cobblemon.mod.common.client.gui.PartyOverlay;
import com.cobblemon.mod.common.client.render.models.blockbench.FloatingState;
import com.cobblemon.mod.common.client.render.models.blockbench.PosableState;

import java.util.UUID;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

import syvinia.minecraft.mod.morecobble.shimmer.ShimmerGuiState;

@Mixin(PartyOverlay.class)
public abstract class PartyOverlayMixin {
	@Inject(method = "getPokemonState", at = @At("RETURN"))
	private void morecobble$bindPortraitState(int partySlot, UUID pokemonUUID, CallbackInfoReturnable<FloatingState> cir) {
		// The cast fits the FloatingState result to the PosableState type that bind accepts.
		ShimmerGuiState.bind((PosableState) cir.getReturnValue(), pokemonUUID);
	}
}
