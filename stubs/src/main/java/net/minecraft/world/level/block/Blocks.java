// Stand-in for the game (Minecraft), written for this project: the built-in blocks (only air here).
package net.minecraft.world.level.block;

import net.minecraft.world.level.block.state.BlockBehaviour;

public class Blocks {
    public static final Block AIR = new Block(BlockBehaviour.Properties.of().replaceable());
}
