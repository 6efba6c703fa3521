/*
 * Picks a colour from a palette by wall-clock time, sweeping the whole array once every 1/speed
 * seconds, optionally blending neighbouring entries, then scales the alpha by a clamped intensity.
 */
package syvinia.minecraft.mod.morecobble.compat;

import net.minecraft.Util;

public final class PaletteAnim {
	private PaletteAnim() {}

	/**
	 * Animated ARGB modulation. RGB is left untouched; only the alpha channel is
	 * modulated. {@code hardEdge=false} lerps between neighbouring colours; {@code true} snaps.
	 */
	public static int animatedArgb(int[] colors, float speed, float intensity, boolean hardEdge) {
		int n = Math.max(1, colors.length);
		float time = (Util.getMillis() % 100_000_000L) / 1000f;
		float phase = time * speed;
		float frac = phase - (float) Math.floor(phase);
		// Example: four colours, speed 0.5 and time 1.5 s give phase 0.75, then t 3.0, so index 3
		// with a blend fraction of 0.
		float t = frac * n;
		int i = ((int) Math.floor(t)) % n;
		if (i < 0) i += n;

		int argb;
		if (hardEdge || n == 1) {
			argb = colors[i];
		} else {
			int j = (i + 1) % n;
			float f = t - (float) Math.floor(t);
			argb = lerp(colors[i], colors[j], f);
		}

		// Intensity is clamped to 0..1, so alpha 200 at intensity 0.5 becomes 100.
		float k = Math.max(0f, Math.min(1f, intensity));
		int a = Math.round(((argb >>> 24) & 0xFF) * k);
		return (a << 24) | (argb & 0x00FFFFFF);
	}

	private static int lerp(int a, int b, float t) {
		int aa = (a >>> 24) & 0xFF, ar = (a >> 16) & 0xFF, ag = (a >> 8) & 0xFF, ab = a & 0xFF;
		int ba = (b >>> 24) & 0xFF, br = (b >> 16) & 0xFF, bg = (b >> 8) & 0xFF, bb = b & 0xFF;
		int ra = Math.round(aa + (ba - aa) * t);
		int rr = Math.round(ar + (br - ar) * t);
		int rg = Math.round(ag + (bg - ag) * t);
		int rb = Math.round(ab + (bb - ab) * t);
		return (ra << 24) | (rr << 16) | (rg << 8) | rb;
	}
}
