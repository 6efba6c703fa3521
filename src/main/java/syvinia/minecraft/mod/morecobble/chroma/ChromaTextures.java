package syvinia.minecraft.mod.morecobble.chroma;

import com.mojang.blaze3d.platform.NativeImage;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.texture.DynamicTexture;
import net.minecraft.resources.ResourceLocation;

import syvinia.minecraft.mod.morecobble.api.ChromaBand;

/**
 * Bakes and caches recoloured source textures for chroma-bands.
 *
 * <p><b>Whole-texture</b> recolour: the source texture is read once, then every pixel is HSV-shifted
 * (hue→band hue, S scaled, V preserved) and lerped by {@link ChromaBand#intensity() intensity}. Animated bands
 * bake up to {@value #FRAMES} hue-phase frames of the whole texture, cycled at render time by the clock.
 *
 * <p>Source pixels are converted ABGR (NativeImage) ↔ ARGB (math). Recoloured copies are uploaded as
 * {@link DynamicTexture}s and registered under {@code morecobble:chroma/<id>_<frame>}. Everything is keyed by
 * ({@code source, band}) so frames are shared across every pokemon using that texture. Call {@link #clear}
 * so edited sources or effects rebuild on the next frame.
 */
public final class ChromaTextures {

    /** Hue-phase frames per animated band (360° / 36 = 10° per frame). */
    private static final int FRAMES = 36;

    /** Decoded source pixels: argb = width * height. */
    private record Src(int width, int height, int[] argb) {}

    /**
     * Sharing of baked frames follows ChromaBand's equals: bands equal by it share one set of
     * frames.
     */
    private record Key(ResourceLocation source, ChromaBand band) {}

    private static final class Baked {
        final int id;
        final ResourceLocation[] frames;

        /**
         * The slot count is fixed when the entry is first created, from the band's animate flag at
         * that time.
         */
        Baked(int id, int slots) {
            this.id = id;
            this.frames = new ResourceLocation[slots];
        }
    }

    /** Source cache, populated lazily on first recolour of a texture. */
    private static final Map<ResourceLocation, Src> SOURCES = new HashMap<>();
    /** Sources known to be unreadable; never retried. */
    private static final Map<ResourceLocation, Boolean> UNREADABLE = new HashMap<>();
    /** Baked frames keyed by (source, band). */
    private static final Map<Key, Baked> BAKED = new HashMap<>();
    /** Every dynamic texture left registered, so {@link #clear} can release them all. */
    private static final Map<ResourceLocation, DynamicTexture> REGISTERED = new HashMap<>();

    /**
     * Not reset by clear, so names made after a clear never reuse a released id.
     */
    private static int nextId = 0;

    private ChromaTextures() {}

    /**
     * Returns the cached recoloured frame for (source, band) at the given hue — baking it on first use.
     * When the band isn't {@link ChromaBand#animate() animated} every call maps to the single static frame;
     * otherwise the hue is snapped to the 10° grid so only {@value #FRAMES} frames are ever created.
     *
     * @return the registered frame id, or {@code null} if the source can't be read.
     */
    public static ResourceLocation frameFor(ResourceLocation source, ChromaBand band, float hue) {
        Src src = source(source);
        if (src == null) {
            return null;
        }

        int slots = band.animate() ? FRAMES : 1;
        // Snaps to the 10° grid. For example, hue 0.26 → floor(9.36) = 9 → slot 9 (90°). floorMod
        // keeps hue 1.0 or negative hues inside 0..35.
        int slot = band.animate() ? Math.floorMod((int) Math.floor(hue * FRAMES), FRAMES) : 0;
        Key key = new Key(source, band);
        Baked baked = BAKED.get(key);
        if (baked == null) {
            // Frames are filled lazily per slot, so an animated band bakes only the slots actually
            // reached.
            baked = new Baked(nextId++, slots);
            BAKED.put(key, baked);
        }

        ResourceLocation rl = baked.frames[slot];
        if (rl == null) {
            // Bakes the slot's grid hue, not the requested one, so one frame serves every hue in
            // its slot. Static bands ignore the hue argument.
            float frameHue = band.animate() ? (slot / (float) FRAMES) : band.hue();
            rl = bake(baked.id, slot, band, frameHue, src);
            baked.frames[slot] = rl;
        }
        return rl;
    }

    /** Reads and caches the source texture pixels, or {@code null} if it can't be read. */
    private static Src source(ResourceLocation source) {
        Src cached = SOURCES.get(source);
        if (cached != null) {
            return cached;
        }
        // An unreadable source stays cached as unreadable until clear.
        if (UNREADABLE.containsKey(source)) {
            return null;
        }

        Minecraft mc = Minecraft.getInstance();
        // Both the stream and the decoded image are closed once the pixels are copied out.
        try (InputStream in = mc.getResourceManager().open(source);
             NativeImage img = NativeImage.read(in)) {

            int w = img.getWidth();
            int h = img.getHeight();
            int[] argb = new int[w * h];
            for (int y = 0; y < h; y++) {
                for (int x = 0; x < w; x++) {
                    argb[y * w + x] = abgrToArgb(img.getPixelRGBA(x, y));
                }
            }

            Src s = new Src(w, h, argb);
            SOURCES.put(source, s);
            return s;
        } catch (IOException e) {
            // Only IOException marks a source unreadable. Any other exception propagates and is
            // retried on the next call.
            UNREADABLE.put(source, Boolean.TRUE);
            return null;
        }
    }

    /** Creates and registers one recoloured frame of the whole source texture. */
    private static ResourceLocation bake(int id, int slot, ChromaBand band, float hue, Src src) {
        int w = src.width();
        int h = src.height();
        // This image is handed to the DynamicTexture below and not closed here.
        NativeImage img = new NativeImage(w, h, false);

        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                int recolored = recolor(src.argb()[y * w + x], band, hue);
                img.setPixelRGBA(x, y, argbToAbgr(recolored));
            }
        }

        // For example, id 3 slot 7 → morecobble:chroma/3_7.
        ResourceLocation rl = ResourceLocation.fromNamespaceAndPath("morecobble", "chroma/" + id + "_" + slot);
        DynamicTexture tex = new DynamicTexture(img);
        Minecraft.getInstance().getTextureManager().register(rl, tex);
        REGISTERED.put(rl, tex);
        return rl;
    }

    /**
     * Recolours one ARGB pixel: HSV hue→band hue, saturation scaled, value preserved; lerped toward the
     * recolour by intensity; alpha preserved.
     */
    private static int recolor(int argb, ChromaBand band, float hue) {
        int a = (argb >>> 24) & 0xFF;
        // Fully transparent pixels become 0 whatever their RGB, so cutout drops them. Partial
        // alpha is kept as is.
        if (a == 0) {
            return 0;
        }

        float r = ((argb >> 16) & 0xFF) / 255.0f;
        float g = ((argb >> 8) & 0xFF) / 255.0f;
        float b = (argb & 0xFF) / 255.0f;

        float[] hsv = rgb2hsv(r, g, b);
        hsv[0] = frac(hue);
        // Scales saturation, e.g. 0.5 × 1.5 = 0.75, clamped to 1. Grey, white and black pixels
        // have saturation 0, so they stay uncoloured whatever the hue.
        hsv[1] = clamp01(hsv[1] * band.saturation());
        float[] rc = hsv2rgb(hsv[0], hsv[1], hsv[2]);

        float k = band.intensity();
        // Lerp from source to recolour: k = 0 keeps the source, k = 1 takes the full recolour. The
        // clamp covers k outside [0,1].
        int or = Math.round(clamp01(r + (rc[0] - r) * k) * 255.0f);
        int og = Math.round(clamp01(g + (rc[1] - g) * k) * 255.0f);
        int ob = Math.round(clamp01(b + (rc[2] - b) * k) * 255.0f);
        return (a << 24) | (or << 16) | (og << 8) | ob;
    }

    /** Releases every registered dynamic texture and forgets all cached sources. */
    public static void clear() {
        Minecraft mc = Minecraft.getInstance();
        // Textures are released before the maps are cleared, so nothing registered is lost.
        for (ResourceLocation rl : REGISTERED.keySet()) {
            mc.getTextureManager().release(rl);
        }
        REGISTERED.clear();
        BAKED.clear();
        SOURCES.clear();
        UNREADABLE.clear();
    }

    // -- pixel format + colour math --------------------------------------------------------------

    /** NativeImage pixels are ABGR; ARGB math works on a separate argb int. */
    private static int abgrToArgb(int p) {
        int a = (p >>> 24) & 0xFF;
        // Swaps the red and blue bytes, e.g. ABGR 0xFF112233 → ARGB 0xFF332211.
        int b = (p >> 16) & 0xFF;
        int g = (p >> 8) & 0xFF;
        int r = p & 0xFF;
        return (a << 24) | (r << 16) | (g << 8) | b;
    }

    /** ARGB math result → the ABGR int NativeImage stores. */
    private static int argbToAbgr(int p) {
        int a = (p >>> 24) & 0xFF;
        int r = (p >> 16) & 0xFF;
        int g = (p >> 8) & 0xFF;
        int b = p & 0xFF;
        return (a << 24) | (b << 16) | (g << 8) | r;
    }

    /** RGB→HSV with every component in [0,1]. */
    private static float[] rgb2hsv(float r, float g, float b) {
        float max = Math.max(r, Math.max(g, b));
        float min = Math.min(r, Math.min(g, b));
        float d = max - min;

        float h = 0.0f;
        // The threshold avoids dividing by zero for grey pixels, whose hue stays 0.
        if (d > 1.0e-6f) {
            if (max == r) {
                // Java's % keeps the sign, so this can be negative. The +1 after dividing by 6
                // brings it back into [0,1).
                h = ((g - b) / d) % 6.0f;
            } else if (max == g) {
                h = (b - r) / d + 2.0f;
            } else {
                h = (r - g) / d + 4.0f;
            }
            h /= 6.0f;
            if (h < 0.0f) {
                h += 1.0f;
            }
        }

        // Black has saturation 0 instead of dividing by zero.
        float s = max <= 1.0e-6f ? 0.0f : d / max;
        return new float[] {h, s, max};
    }

    /** HSV→RGB, all components in [0,1]. */
    private static float[] hsv2rgb(float h, float s, float v) {
        int i = (int) Math.floor(h * 6.0f);
        float f = h * 6.0f - i;
        float p = v * (1.0f - s);
        float q = v * (1.0f - f * s);
        float t = v * (1.0f - (1.0f - f) * s);
        // floorMod maps h = 1.0 (i = 6) back to case 0, the same colour as h = 0.
        switch (Math.floorMod(i, 6)) {
            case 0: return new float[] {v, t, p};
            case 1: return new float[] {q, v, p};
            case 2: return new float[] {p, v, t};
            case 3: return new float[] {p, q, v};
            case 4: return new float[] {t, p, v};
            default: return new float[] {v, p, q};
        }
    }

    private static float frac(float v) {
        return v - (float) Math.floor(v);
    }

    private static float clamp01(float v) {
        return v < 0.0f ? 0.0f : Math.min(v, 1.0f);
    }
}
