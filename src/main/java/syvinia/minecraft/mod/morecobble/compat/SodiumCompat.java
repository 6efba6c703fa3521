package syvinia.minecraft.mod.morecobble.compat;

import dev.architectury.platform.Platform;

public final class SodiumCompat {
	private static Boolean installed;

	private SodiumCompat() {}

	/** Whether Sodium is loaded. Cached after first call. */
	public static boolean installed() {
		Boolean i = installed;
		if (i == null) {
			// Two first calls racing may both query the platform. Both store the same answer.
			installed = i = Platform.isModLoaded("sodium");
		}
		return i;
	}
}
