// Stand-in for the game (Minecraft), written for this project: a view ray hitting a block face.
package net.minecraft.world.phys;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;

public class BlockHitResult extends HitResult {
    private final BlockPos blockPos;

    public BlockHitResult(Vec3 location, Direction direction, BlockPos blockPos) {
        super(location);
        this.blockPos = blockPos;
    }

    public BlockPos getBlockPos() { return blockPos; }
}
