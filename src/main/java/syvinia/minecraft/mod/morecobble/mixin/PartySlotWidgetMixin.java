/*
 * Before each render of a summary-screen party slot widget, binds the widget's shadowed floating
 * state to the UUID of its Pokémon through ShimmerGuiState.bind.
 */
package syvinia.minecraft.mod.morecobble.mixin;

import com.cobblemon.mod.common.client.gui.summary.widgets.PartySlotWidget;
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

@Mixin(PartySlotWidget.class)
public abstract class PartySlotWidgetMixin {
	@Shadow
	@Final
	private Pokemon pokemon;

	@Shadow
	@Final
	private FloatingState state;

	@Inject(method = "renderWidget", at = @At("HEAD"))
	private void morecobble$bindSlotState(GuiGraphics context, int mouseX, int mouseY, float partialTicks, CallbackInfo ci) {
		// When the widget holds no Pokémon, the null check skips binding instead of dereferencing
		// a missing Pokémon.
		if (pokemon != null) {
			ShimmerGuiState.bind(state, pokemon.getUuid());
		}
	}
}
