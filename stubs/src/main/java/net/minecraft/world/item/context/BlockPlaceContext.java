// Stand-in for the game (Minecraft), written for this project: a player placing a block; directions come from where the player looks.
package net.minecraft.world.item.context;

import net.minecraft.core.Direction;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.Vec3;

public class BlockPlaceContext {
    private final Player player;

    public BlockPlaceContext(Player player) {
        this.player = player;
    }

    /** The direction closest to the player's look vector. */
    public Direction getNearestLookingDirection() {
        Vec3 v = player.getLookAngle();
        Direction best = Direction.NORTH;
        double max = -Double.MAX_VALUE;
        for (Direction d : Direction.values()) {
            double dot = v.x * d.getStepX() + v.y * d.getStepY() + v.z * d.getStepZ();
            if (dot > max) { max = dot; best = d; }
        }
        return best;
    }

    /** The horizontal direction the player faces: yaw 0 is SOUTH, 90 WEST, 180 NORTH, 270 EAST. */
    public Direction getHorizontalDirection() {
        int q = Math.floorMod((int) Math.floor(player.getYRot() / 90.0 + 0.5), 4);
        return new Direction[]{Direction.SOUTH, Direction.WEST, Direction.NORTH, Direction.EAST}[q];
    }
}
