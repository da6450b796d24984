// Stand-in for the game (Minecraft), written for this project: the six block faces.
package net.minecraft.core;

import java.util.function.Predicate;
import org.joml.Vector3f;

public enum Direction {
    DOWN(0, -1, 0, Axis.Y), UP(0, 1, 0, Axis.Y), NORTH(0, 0, -1, Axis.Z),
    SOUTH(0, 0, 1, Axis.Z), WEST(-1, 0, 0, Axis.X), EAST(1, 0, 0, Axis.X);

    private final Vec3i normal;
    private final Axis axis;

    Direction(int x, int y, int z, Axis axis) {
        this.normal = new Vec3i(x, y, z);
        this.axis = axis;
    }

    public Direction getOpposite() {
        return switch (this) {
            case DOWN -> UP; case UP -> DOWN; case NORTH -> SOUTH;
            case SOUTH -> NORTH; case WEST -> EAST; case EAST -> WEST;
        };
    }

    /** NORTH -> WEST -> SOUTH -> EAST -> NORTH; vertical directions have no such turn. */
    public Direction getCounterClockWise() {
        return switch (this) {
            case NORTH -> WEST; case WEST -> SOUTH; case SOUTH -> EAST; case EAST -> NORTH;
            default -> throw new IllegalStateException("Unable to get CCW facing of " + this);
        };
    }

    public Axis getAxis() { return axis; }

    public Vec3i getNormal() { return normal; }

    public int getStepX() { return normal.getX(); }

    public int getStepY() { return normal.getY(); }

    public int getStepZ() { return normal.getZ(); }

    public Vector3f step() { return new Vector3f(getStepX(), getStepY(), getStepZ()); }

    public enum Axis { X, Y, Z }

    public enum Plane implements Predicate<Direction> {
        HORIZONTAL, VERTICAL;

        /**
         * A null direction throws NullPointerException here, unlike the game, whose Plane.test
         * returns false for null.
         */
        @Override public boolean test(Direction d) {
            return (d.getAxis() == Axis.Y) == (this == VERTICAL);
        }
    }
}
