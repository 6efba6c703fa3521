// Stand-in of Minecraft's Direction: the six axis directions of the model frame.
package net.minecraft.core;

import org.joml.Vector3f;

public enum Direction {
    DOWN(0, -1, 0), UP(0, 1, 0), NORTH(0, 0, -1), SOUTH(0, 0, 1), WEST(-1, 0, 0), EAST(1, 0, 0);

    private final int x, y, z;

    Direction(int x, int y, int z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public Vector3f step() {
        return new Vector3f(x, y, z);
    }

    /** The direction closest to the vector: the one with the largest dot product. */
    public static Direction getNearest(float x, float y, float z) {
        Direction best = NORTH;
        float bestDot = -Float.MAX_VALUE;
        for (Direction d : values()) {
            float dot = x * d.x + y * d.y + z * d.z;
            if (dot > bestDot) {
                bestDot = dot;
                best = d;
            }
        }
        return best;
    }
}
