package syvinia.minecraft.mod.morecobble.uv;

/** 标记该 cube 的顶点 UV 已被改写。 */
public interface UvOverriddenCube {
    /**
     * Set by UvSpecApplier after a cube's UVs are rewritten. Cubes reach this type only through a
     * cast.
     */
    void morecobble$markUvOverridden();

    boolean morecobble$isUvOverridden();
}
