// Stand-in for the game (Minecraft), written for this project: shared block-state properties.
package net.minecraft.world.level.block.state.properties;

public class BlockStateProperties {
    public static final DirectionProperty FACING = DirectionProperty.create("facing", d -> true);
}
