// Stand-in of Minecraft's AbstractUniform: the dummy uniform, which ignores what is set.
package com.mojang.blaze3d.shaders;

public class AbstractUniform {
    public void set(float x) {}
    public void set(float x, float y, float z) {}
    public void set(float x, float y, float z, float w) {}
    public void set(int x) {}
}
