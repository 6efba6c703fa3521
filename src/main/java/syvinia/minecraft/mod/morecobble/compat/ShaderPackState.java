package syvinia.minecraft.mod.morecobble.compat;

import dev.architectury.platform.Platform;

import net.irisshaders.iris.api.v0.IrisApi;

public final class ShaderPackState {
	private ShaderPackState() {}

	/** Whether an Iris shader pack is in use. Asked on every call, since a pack can be switched in game. */
	public static boolean active() {
		return Platform.isModLoaded("iris") && IrisApi.getInstance().isShaderPackInUse();
	}
}
