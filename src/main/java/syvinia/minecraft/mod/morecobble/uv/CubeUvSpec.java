package syvinia.minecraft.mod.morecobble.uv;

import java.util.Map;

import net.minecraft.core.Direction;

/**
 * 一个 bone 下单颗 cube 的 UV 描述（每个 bone、每种类型各自独立编号）。
 *
 * <p>定位方式：rotated cube 用其所在 bone 的 {@code %name%N} 子 ModelPart；
 * 普通 cube 用父 bone 自有的 cubes 列表。{@code slot} 就是该编号（子 part 名里的 N）。
 *
 * <p>两种模式：perFace（每面像素矩形，按顶点插值）与 boxFrac（box-UV 的小数偏移，整 cube 平移）。
 */
public final class CubeUvSpec {
    /**
     * Resolved by a recursive name search over the baked tree, where the first match wins.
     */
    public final String boneName;
    /** true = rotated cube（取 %name%slot 子 part）；false = 父 bone cubes[slot]。 */
    public final boolean rotated;
    /** 该 bone 下该类型的序号。 */
    public final int slot;
    /** cube 是否镜像。 */
    public final boolean mirror;
    /** per-face 模式：Direction → 像素 UV 矩形 {x0,y0,x1,y1}。 */
    public final Map<Direction, float[]> perFace;
    /** boxFrac 模式：true 时整 cube 平移 UV。 */
    public final boolean boxFrac;
    /** boxFrac 时的像素小数偏移（原 uv 数组里的小数部分）。 */
    public final float fracU;
    /**
     * Both fractions are in pixels and lie in [0,1). For example, uv [3.5, 2.25] gives 0.5 and
     * 0.25.
     */
    public final float fracV;

    /**
     * Exactly one mode holds: either perFace is non-null with boxFrac false, or perFace is null
     * with boxFrac true. Only the two factories below create instances.
     */
    private CubeUvSpec(String boneName, boolean rotated, int slot, boolean mirror,
                       Map<Direction, float[]> perFace, boolean boxFrac, float fracU, float fracV) {
        this.boneName = boneName;
        this.rotated = rotated;
        this.slot = slot;
        this.mirror = mirror;
        this.perFace = perFace;
        this.boxFrac = boxFrac;
        this.fracU = fracU;
        this.fracV = fracV;
    }

    /** per-face 模式。 */
    public static CubeUvSpec perFace(String boneName, boolean rotated, int slot, boolean mirror,
                                     Map<Direction, float[]> perFace) {
        return new CubeUvSpec(boneName, rotated, slot, mirror, perFace, false, 0f, 0f);
    }

    /** boxFrac 模式：box-UV 加小数偏移。 */
    public static CubeUvSpec boxFrac(String boneName, boolean rotated, int slot, boolean mirror,
                                     float fracU, float fracV) {
        return new CubeUvSpec(boneName, rotated, slot, mirror, null, true, fracU, fracV);
    }
}
