// Stand-in of Cobblemon's MatrixWrapper: the matrix and position a particle storm is attached to.
package com.cobblemon.mod.common.client.render;

import net.minecraft.world.phys.Vec3;

import org.joml.Matrix4f;

public class MatrixWrapper {
    private Matrix4f matrix = new Matrix4f();
    private Vec3 position = new Vec3(0, 0, 0);

    public void updateMatrix(Matrix4f matrix) { this.matrix = matrix; }
    public void updatePosition(Vec3 position) { this.position = position; }
    public Vec3 getOrigin() { return position; }
}
