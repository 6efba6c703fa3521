// Stand-in of Minecraft's Uniform: a declared shader uniform that keeps the values set on it.
package com.mojang.blaze3d.shaders;

import java.nio.FloatBuffer;
import java.nio.IntBuffer;

public class Uniform extends AbstractUniform {
    private final FloatBuffer floats;
    private final IntBuffer ints;

    public Uniform(String type, int count) {
        this.floats = "int".equals(type) ? null : FloatBuffer.allocate(count);
        this.ints = "int".equals(type) ? IntBuffer.allocate(count) : null;
    }

    /** The values set, as floats. */
    public float[] values() {
        float[] values = new float[floats != null ? floats.capacity() : ints.capacity()];
        for (int i = 0; i < values.length; i++) values[i] = floats != null ? floats.get(i) : ints.get(i);
        return values;
    }

    /**
     * The set methods only keep the values in these buffers. Minecraft's Uniform also marks itself
     * dirty, so that its upload sends the values to the shader program.
     */
    @Override public void set(float x) { floats.put(0, x); }
    @Override public void set(float x, float y, float z) { floats.put(0, x).put(1, y).put(2, z); }
    @Override public void set(float x, float y, float z, float w) { floats.put(0, x).put(1, y).put(2, z).put(3, w); }

    @Override
    public void set(int x) {
        if (ints != null) ints.put(0, x);
        else floats.put(0, x);
    }
}
