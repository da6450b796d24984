// Stand-in for the game (Minecraft), written for this project: a kind of block entity with its registry id, factory and valid blocks.
package net.minecraft.world.level.block.entity;

import java.util.Set;
import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;

public class BlockEntityType<T extends BlockEntity> {
    private final ResourceLocation id;
    private final BlockEntitySupplier<? extends T> factory;
    private final Set<Block> validBlocks;

    public BlockEntityType(ResourceLocation id, BlockEntitySupplier<? extends T> factory, Block... validBlocks) {
        this.id = id;
        this.factory = factory;
        this.validBlocks = Set.of(validBlocks);
    }

    public static ResourceLocation getKey(BlockEntityType<?> type) { return type.id; }

    public T create(BlockPos pos, BlockState state) { return factory.create(pos, state); }

    public boolean isValid(BlockState state) { return validBlocks.contains(state.getBlock()); }

    public interface BlockEntitySupplier<T extends BlockEntity> {
        T create(BlockPos pos, BlockState state);
    }
}
