package syvinia.minecraft.mod.morecobble.sheen;

import com.mojang.blaze3d.platform.NativeImage;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.texture.DynamicTexture;
import net.minecraft.resources.ResourceLocation;

import syvinia.minecraft.mod.morecobble.api.SheenBand;

/**
 * Builds and caches the per-frame Sheen overlay textures: the source texture's pixels,
 * re-colored with the directional, scrolling color pattern of a band. Transparent source
 * pixels stay transparent.
 *
 * <p>A {@link DynamicTexture} holds a single image, so a moving band is baked into
 * {@code FRAMES} separate textures, one per animation slot; a static band needs only one.
 */
public final class SheenTextures {
    private SheenTextures() {}

    /** Frames per animation cycle for a moving band. */
    private static final int FRAMES = 48;

    /** A source texture's size and pixels in ARGB. */
    private record Src(int width, int height, int[] argb) {}

    /** One set of baked frames per source texture and band value. */
    private record Key(ResourceLocation source, SheenBand band) {}

    private static final class Baked {
        final int id;
        final ResourceLocation[] frames;

        Baked(int id, int slots) {
            this.id = id;
            this.frames = new ResourceLocation[slots];
        }
    }

    private static final Map<ResourceLocation, Src> SOURCES = new HashMap<>();
    /** Sources that failed to load; never re-attempted until {@link #clear()}. */
    private static final Map<ResourceLocation, Boolean> UNREADABLE = new HashMap<>();
    private static final Map<Key, Baked> BAKED = new HashMap<>();
    /** Every registered frame texture, so it can be released. */
    private static final Map<ResourceLocation, DynamicTexture> REGISTERED = new HashMap<>();
    private static int nextId = 0;

    /** The overlay frame for {@code band} on {@code source} at {@code phase}, or null if unreadable. */
    public static ResourceLocation frameFor(ResourceLocation source, SheenBand band, float phase) {
        Src src = source(source);
        if (src == null) return null;

        // A static band has nothing to animate: one texture, bound at slot 0 every frame.
        boolean moving = band.speed() != 0;
        int slots = moving ? FRAMES : 1;
        // e.g. phase 2.3: frac 0.3 × 48 = 14.4, so slot 14. floorMod keeps the slot in 0..47 even
        // if frac rounds up to 1.0.
        int slot = moving ? Math.floorMod((int) Math.floor(frac(phase) * FRAMES), FRAMES) : 0;

        Key key = new Key(source, band);
        Baked baked = BAKED.get(key);
        if (baked == null) {
            // The slot count is fixed when the key is first baked. Ids are never reset, even by
            // clear, so new texture names never reuse released ones.
            baked = new Baked(nextId++, slots);
            BAKED.put(key, baked);
        }
        ResourceLocation rl = baked.frames[slot];
        if (rl == null) {
            // Each slot is baked at its own start phase, so a cached frame is reusable.
            float phaseTerm = moving ? (float) slot / FRAMES : 0f;
            rl = bake(baked.id, slot, band, phaseTerm, src);
            baked.frames[slot] = rl;
        }
        return rl;
    }

    private static Src source(ResourceLocation source) {
        Src cached = SOURCES.get(source);
        if (cached != null) return cached;
        // A source that failed once returns null without touching the resource manager again.
        if (UNREADABLE.containsKey(source)) return null;

        Minecraft mc = Minecraft.getInstance();
        try (InputStream in = mc.getResourceManager().open(source);
                NativeImage img = NativeImage.read(in)) {
            int w = img.getWidth();
            int h = img.getHeight();
            int[] argb = new int[w * h];
            for (int y = 0; y < h; y++) {
                for (int x = 0; x < w; x++) {
                    // Converted to ARGB once per source, so baking works in the same order as band
                    // colors.
                    argb[y * w + x] = abgrToArgb(img.getPixelRGBA(x, y));
                }
            }
            Src s = new Src(w, h, argb);
            SOURCES.put(source, s);
            return s;
        } catch (IOException e) {
            // Remember the failure so the texture isn't re-read every frame.
            UNREADABLE.put(source, Boolean.TRUE);
            return null;
        }
    }

    private static ResourceLocation bake(int id, int slot, SheenBand band, float phaseTerm, Src src) {
        int w = src.width();
        int h = src.height();
        float[] dir = normalizedDir(band);
        float scale = band.scale();
        float intensity = band.intensity();
        boolean hard = band.hardEdge();
        // REPLACE moves the original color toward the pattern by stripe alpha × intensity,
        // keeping the source alpha; other modes output the pattern color with an opacity
        // scaled by the source alpha, stripe alpha and intensity.
        boolean replace = band.blend() == SheenBand.BlendMode.REPLACE;
        int[] colors = band.colors();
        // Only the first MAX_COLORS palette colors are used.
        int n = Math.max(1, Math.min(colors.length, SheenBand.MAX_COLORS));

        NativeImage img = new NativeImage(w, h, false);
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                int baseArgb = src.argb()[y * w + x];
                int baseA = (baseArgb >>> 24) & 0xFF;

                int out = 0;
                // Fully transparent source pixels stay 0, so the overlay never draws outside the
                // texture's shape.
                if (baseA != 0) {
                    // Projects the pixel onto the band direction. e.g. with direction (1, 0) and
                    // scale 0.05, the pattern repeats every 20 pixels.
                    float along = x * dir[0] + y * dir[1];
                    float band01 = frac(along * scale + phaseTerm);
                    int stripe = palette(colors, n, band01, hard);
                    float stripeA = ((stripe >>> 24) & 0xFF) / 255f;
                    int sr = (stripe >> 16) & 0xFF;
                    int sg = (stripe >> 8) & 0xFF;
                    int sb = stripe & 0xFF;

                    if (replace) {
                        float k = stripeA * intensity;
                        int br = (baseArgb >> 16) & 0xFF;
                        int bg = (baseArgb >> 8) & 0xFF;
                        int bb = baseArgb & 0xFF;
                        // e.g. base red 200, stripe red 100, k 0.5 gives 150.
                        int or = Math.round(br + (sr - br) * k);
                        int og = Math.round(bg + (sg - bg) * k);
                        int ob = Math.round(bb + (sb - bb) * k);
                        out = (baseA << 24) | (or << 16) | (og << 8) | ob;
                    } else {
                        // e.g. source alpha 255, stripe alpha 1, intensity 0.5 gives 127.5, which
                        // rounds to 128.
                        int oa = Math.round((baseA / 255f) * stripeA * intensity * 255f);
                        out = (oa << 24) | (sr << 16) | (sg << 8) | sb;
                    }
                }
                img.setPixelRGBA(x, y, argbToAbgr(out));
            }
        }

        // Names are morecobble:sheen/<id>_<slot>, unique per baked key and slot.
        ResourceLocation rl = ResourceLocation.fromNamespaceAndPath("morecobble", "sheen/" + id + "_" + slot);
        DynamicTexture tex = new DynamicTexture(img);
        Minecraft.getInstance().getTextureManager().register(rl, tex);
        // Tracked so clear() can release it from the texture manager.
        REGISTERED.put(rl, tex);
        return rl;
    }

    /** Releases every baked overlay texture and resets all caches. */
    public static void clear() {
        Minecraft mc = Minecraft.getInstance();
        // All textures are released before the caches are emptied, so the next frameFor re-reads
        // its source and rebakes.
        for (ResourceLocation rl : REGISTERED.keySet()) {
            mc.getTextureManager().release(rl);
        }
        REGISTERED.clear();
        BAKED.clear();
        SOURCES.clear();
        UNREADABLE.clear();
    }

    /** Hard cuts the cycle into n slabs; soft cross-fades into the next color. */
    private static int palette(int[] colors, int n, float band01, boolean hard) {
        // e.g. n = 4 and band01 = 0.6: t = 2.4, i = 2, and the soft mode blends 40% toward
        // colors[3]. The last color fades into colors[0], so the cycle has no seam.
        float t = band01 * n;
        int i = Math.floorMod((int) Math.floor(t), n);
        if (hard || n == 1) return colors[i];
        int j = (i + 1) % n; // wraps back to the first color
        return lerpArgb(colors[i], colors[j], t - (float) Math.floor(t));
    }

    /**
     * Blends per channel, alpha included. t = 0 returns a and t → 1 approaches b.
     */
    private static int lerpArgb(int a, int b, float t) {
        int aa = (a >>> 24) & 0xFF;
        int ar = (a >> 16) & 0xFF;
        int ag = (a >> 8) & 0xFF;
        int ab = a & 0xFF;
        int ba = (b >>> 24) & 0xFF;
        int br = (b >> 16) & 0xFF;
        int bg = (b >> 8) & 0xFF;
        int bb = b & 0xFF;
        int ra = Math.round(aa + (ba - aa) * t);
        int rr = Math.round(ar + (br - ar) * t);
        int rg = Math.round(ag + (bg - ag) * t);
        int rb = Math.round(ab + (bb - ab) * t);
        return (ra << 24) | (rr << 16) | (rg << 8) | rb;
    }

    /** Direction normalized to unit length; the zero vector falls back to (0, 1). */
    private static float[] normalizedDir(SheenBand band) {
        float x = band.direction().x();
        float y = band.direction().y();
        float len = (float) Math.sqrt(x * x + y * y);
        // Near-zero directions would blow up when divided, so they fall back to a vertical band.
        if (len < 0.0001f) return new float[] {0f, 1f};
        return new float[] {x / len, y / len};
    }

    /** NativeImage pixels are AABBGGRR where MC colors are ARGB: swap r/b, keep a/g. */
    private static int abgrToArgb(int p) {
        int a = (p >>> 24) & 0xFF;
        int b = (p >> 16) & 0xFF;
        int g = (p >> 8) & 0xFF;
        int r = p & 0xFF;
        return (a << 24) | (r << 16) | (g << 8) | b;
    }

    /**
     * The inverse of abgrToArgb, used when writing pixels back to a NativeImage.
     */
    private static int argbToAbgr(int p) {
        int a = (p >>> 24) & 0xFF;
        int r = (p >> 16) & 0xFF;
        int g = (p >> 8) & 0xFF;
        int b = p & 0xFF;
        return (a << 24) | (b << 16) | (g << 8) | r;
    }

    private static float frac(float v) {
        // Result lies in [0, 1) even for negative input, e.g. frac(-0.25) = 0.75.
        return v - (float) Math.floor(v);
    }
}
