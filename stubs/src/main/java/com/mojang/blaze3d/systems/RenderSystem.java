// Stand-in of Minecraft's RenderSystem: the GL state the render state shards set (blend and
// shader), kept in fields instead of sent to a GPU.
package com.mojang.blaze3d.systems;

import java.util.function.Supplier;

import net.minecraft.client.renderer.ShaderInstance;

import org.lwjgl.opengl.GL11;

public final class RenderSystem {
    private static boolean blend;
    private static int srcFactor = 1, dstFactor = 0;
    private static ShaderInstance shader;

    private RenderSystem() {}

    public static void enableBlend() { blend = true; }
    public static void disableBlend() { blend = false; }

    public static void blendFunc(int src, int dst) {
        srcFactor = src;
        dstFactor = dst;
    }

    public static void defaultBlendFunc() { blendFunc(GL11.GL_SRC_ALPHA, GL11.GL_ONE_MINUS_SRC_ALPHA); }

    /** "off", or the GL source and destination factors, e.g. "770,771". */
    public static String blendState() {
        return blend ? srcFactor + "," + dstFactor : "off";
    }

    public static void setShader(Supplier<ShaderInstance> supplier) { shader = supplier.get(); }
    public static ShaderInstance getShader() { return shader; }

}
