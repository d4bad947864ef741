// Stand-in for Minecraft's Direction: the six block faces, in the game's 3D data order.
package net.minecraft.core;

public enum Direction {
    DOWN(0, -1, 0), UP(0, 1, 0), NORTH(0, 0, -1), SOUTH(0, 0, 1), WEST(-1, 0, 0), EAST(1, 0, 0);

    private final int stepX;
    private final int stepY;
    private final int stepZ;

    Direction(int stepX, int stepY, int stepZ) {
        this.stepX = stepX;
        this.stepY = stepY;
        this.stepZ = stepZ;
    }

    public int getStepX() { return stepX; }
    public int getStepY() { return stepY; }
    public int getStepZ() { return stepZ; }
    public String getName() { return name().toLowerCase(java.util.Locale.ROOT); }

    public Direction getOpposite() {
        return values()[ordinal() ^ 1];
    }

    /** Index 0..5 in DOWN, UP, NORTH, SOUTH, WEST, EAST order; any int is wrapped into range. */
    public static Direction from3DDataValue(int value) {
        // Here -1 gives EAST; Minecraft's abs(value % 6) gives UP.
        return values()[Math.floorMod(value, 6)];
    }
}
