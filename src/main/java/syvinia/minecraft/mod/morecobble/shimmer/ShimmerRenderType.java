package syvinia.minecraft.mod.morecobble.shimmer;

import com.mojang.blaze3d.shaders.AbstractUniform;
import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.VertexFormat;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.Util;
import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.RenderStateShard;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.ShaderInstance;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.phys.Vec3;

import org.joml.Vector3f;
import org.lwjgl.opengl.GL11;

import syvinia.minecraft.mod.morecobble.api.ShimmerBand;

/**
 * Builds and caches a RenderType per shimmer band and texture, all sharing the shimmer shader.
 */
public final class ShimmerRenderType {
    public static final ResourceLocation SHADER_ID =
            ResourceLocation.fromNamespaceAndPath("morecobble", "shimmer");

    // Null until the shader has been loaded.
    private static ShaderInstance shader;

    // Surface mode fed to u_guiMode and u_posScale.
    private static boolean guiMode;
    private static float posScale = 1.0F;

    private record Key(ShimmerBand band, ResourceLocation texture) {
    }

    /**
     * One entry per band and texture pair. Entries are never removed.
     */
    private static final Map<Key, RenderType> CACHE = new HashMap<>();

    private ShimmerRenderType() {
    }

    public static void setShader(ShaderInstance instance) {
        shader = instance;
    }

    public static boolean ready() {
        return shader != null;
    }

    /**
     * Global, and read when a shimmer render type's shader state is set up, not when get() is
     * called. It must therefore be set before the draw.
     */
    public static void setSurface(boolean gui, float renderScale) {
        guiMode = gui;
        posScale = renderScale;
    }

    public static RenderType get(ShimmerBand band, ResourceLocation texture) {
        // The same band with a different texture gets its own render type.
        return CACHE.computeIfAbsent(new Key(band, texture), k -> create(k.band(), k.texture()));
    }

    /**
     * Plain translucent render type for when the shimmer shader is unavailable.
     */
    public static RenderType fallback(ResourceLocation texture) {
        return RenderType.entityTranslucent(texture);
    }

    private static final RenderStateShard.TransparencyStateShard ADDITIVE =
            new RenderStateShard.TransparencyStateShard("morecobble_shimmer_additive",
                    () -> {
                        // Source times alpha is added onto the destination, so this blend can only
                        // brighten.
                        RenderSystem.enableBlend();
                        RenderSystem.blendFunc(GL11.GL_SRC_ALPHA, GL11.GL_ONE);
                    },
                    () -> {
                        // Restores the default blend for whatever draws next.
                        RenderSystem.disableBlend();
                        RenderSystem.defaultBlendFunc();
                    });

    private static final RenderStateShard.TransparencyStateShard OVERLAY =
            new RenderStateShard.TransparencyStateShard("morecobble_shimmer_overlay",
                    () -> {
                        RenderSystem.enableBlend();
                        RenderSystem.blendFunc(GL11.GL_SRC_ALPHA, GL11.GL_ONE_MINUS_SRC_ALPHA);
                    },
                    () -> {
                        RenderSystem.disableBlend();
                        RenderSystem.defaultBlendFunc();
                    });

    private static final RenderStateShard.DepthTestStateShard DEPTH_LEQUAL =
            new RenderStateShard.DepthTestStateShard("morecobble_lequal", GL11.GL_LEQUAL);

    private static RenderType create(ShimmerBand band, ResourceLocation texture) {
        // The supplier runs on each setup, so camera, surface mode and time are current at draw
        // time, not fixed at creation. While the shader is unloaded it returns null and no
        // uniforms are set.
        RenderStateShard.ShaderStateShard shaderState = new RenderStateShard.ShaderStateShard(() -> {
            ShaderInstance s = shader;
            if (s != null) {
                applyUniforms(s, band);
            }
            return s;
        });

        // OVERLAY blend (tint-remap) vs ADDITIVE (brighten/glow).
        RenderStateShard.TransparencyStateShard transparency = band.blend() == ShimmerBand.BlendMode.OVERLAY
                ? OVERLAY : ADDITIVE;

        RenderType.CompositeState state = RenderType.CompositeState.builder()
                .setShaderState(shaderState)
                .setTextureState(new RenderStateShard.TextureStateShard(texture, false, false))
                .setTransparencyState(transparency)
                // LEQUAL so the shimmer passes the depth test at the depth of the already drawn model.
                .setDepthTestState(DEPTH_LEQUAL)
                .setCullState(new RenderStateShard.CullStateShard(false))
                .setLightmapState(new RenderStateShard.LightmapStateShard(false))
                .setOverlayState(new RenderStateShard.OverlayStateShard(false))
                // Color-only, no depth write: never occludes, so it can't z-fight the base skin.
                .setWriteMaskState(new RenderStateShard.WriteMaskStateShard(true, false))
                .createCompositeState(false);
        // Sorting on upload is on so translucent quads are ordered. Every band shares this name.
        return RenderType.create("morecobble_shimmer", DefaultVertexFormat.NEW_ENTITY,
                VertexFormat.Mode.QUADS, RenderType.TRANSIENT_BUFFER_SIZE, false, true, state);
    }

    private static void applyUniforms(ShaderInstance s, ShimmerBand band) {
        Vector3f dir = band.direction();
        safeSet3(s, "u_dir", dir.x(), dir.y(), dir.z());
        safeSet1(s, "u_speed", band.speed());
        safeSet1(s, "u_scale", band.scale());
        safeSet1(s, "u_intensity", band.intensity());

        Vec3 cam = Minecraft.getInstance().gameRenderer.getMainCamera().getPosition();
        safeSet3(s, "u_camera", (float) cam.x, (float) cam.y, (float) cam.z);
        safeSetInt(s, "u_guiMode", guiMode ? 1 : 0);
        safeSet1(s, "u_posScale", posScale);
        // wrap the 100M-ms period to stay float-precise
        safeSet1(s, "u_time", (Util.getMillis() % 100_000_000L) / 1000.0F);
        safeSetInt(s, "u_hard", band.hardEdge() ? 1 : 0);

        // Pad colors to MAX_COLORS via last-color extension so the shader's compile-time palette
        // loop bound never reads garbage for short palettes (no per-frame j<count branch needed).
        int[] colors = band.colors();
        // band.colors() must hold at least one colour, because padding reads colors[count - 1].
        // Colours past the eighth are ignored.
        int count = Math.min(colors.length, ShimmerBand.MAX_COLORS);
        safeSetInt(s, "u_colorCount", count);
        for (int i = 0; i < ShimmerBand.MAX_COLORS; i++) {
            // With 3 colours, u_color3 to u_color7 all repeat colors[2].
            int argb = i < count ? colors[i] : colors[count - 1];
            // Packed ARGB split into 0..1 channels and sent in RGBA order. For example, 0x80FF0000
            // gives r = 1 and a ≈ 0.502.
            float a = ((argb >>> 24) & 0xFF) / 255.0F;
            float r = ((argb >> 16) & 0xFF) / 255.0F;
            float g = ((argb >> 8) & 0xFF) / 255.0F;
            float b = (argb & 0xFF) / 255.0F;
            safeSet4(s, "u_color" + i, r, g, b, a);
        }
    }

    // safeGetUniform may be null if the shader lacks the uniform; never chain into it.
    private static void safeSet1(ShaderInstance s, String name, float v) {
        AbstractUniform u = s.safeGetUniform(name);
        if (u != null) {
            u.set(v);
        }
    }

    private static void safeSet3(ShaderInstance s, String name, float x, float y, float z) {
        AbstractUniform u = s.safeGetUniform(name);
        if (u != null) {
            u.set(x, y, z);
        }
    }

    private static void safeSet4(ShaderInstance s, String name, float x, float y, float z, float w) {
        AbstractUniform u = s.safeGetUniform(name);
        if (u != null) {
            u.set(x, y, z, w);
        }
    }

    private static void safeSetInt(ShaderInstance s, String name, int v) {
        AbstractUniform u = s.safeGetUniform(name);
        if (u != null) {
            u.set(v);
        }
    }
}
