// Stand-in for the game (Minecraft), written for this project: a world holding block states and block entities by position.
package net.minecraft.world.level;

import java.util.HashMap;
import java.util.Map;
import java.util.stream.Collectors;
import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.core.RegistryAccess;
import net.minecraft.network.Connection;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

public class Level {
    public final boolean isClientSide;
    private final Map<BlockPos, BlockState> states = new HashMap<>();
    private final Map<BlockPos, BlockEntity> blockEntities = new HashMap<>();

    public Level(boolean isClientSide) {
        this.isClientSide = isClientSide;
    }

    public boolean isClientSide() { return isClientSide; }

    public RegistryAccess registryAccess() { return RegistryAccess.EMPTY; }

    /** Air where nothing was set. */
    public BlockState getBlockState(BlockPos pos) {
        return states.getOrDefault(pos, Blocks.AIR.defaultBlockState());
    }

    public BlockEntity getBlockEntity(BlockPos pos) { return blockEntities.get(pos); }

    public void removeBlockEntity(BlockPos pos) { blockEntities.remove(pos); }

    /**
     * Stores the state, then on the server calls the old state's onRemove (which drops the block
     * entity when the block changes; the client drops it directly), gives an EntityBlock its block
     * entity (a new one, or the existing one updated to the new state) and calls the new state's onPlace.
     */
    public boolean setBlock(BlockPos pos, BlockState state, int flags) {
        BlockState old = getBlockState(pos);
        if (old.equals(state)) return false;
        if (state.isAir()) states.remove(pos);
        else states.put(pos, state);
        if (!isClientSide) old.onRemove(this, pos, state, false);
        else if (old.getBlock() != state.getBlock()) removeBlockEntity(pos);
        if (state.getBlock() instanceof EntityBlock eb) {
            BlockEntity be = getBlockEntity(pos);
            if (be == null) {
                be = eb.newBlockEntity(pos, state);
                if (be != null) {
                    be.setLevel(this);
                    blockEntities.put(pos, be);
                }
            } else {
                be.setBlockState(state);
            }
        }
        if (!isClientSide) state.onPlace(this, pos, old, false);
        return true;
    }

    /** Replaces the block with air; there are no drops here. */
    public boolean destroyBlock(BlockPos pos, boolean dropBlock) {
        return !getBlockState(pos).isAir() && setBlock(pos, Blocks.AIR.defaultBlockState(), 3);
    }

    /** The 16x16 column holding pos, with its block entities. */
    public LevelChunk getChunkAt(BlockPos pos) {
        return new LevelChunk(blockEntities.entrySet().stream()
                .filter(e -> e.getKey().getX() >> 4 == pos.getX() >> 4 && e.getKey().getZ() >> 4 == pos.getZ() >> 4)
                .collect(Collectors.toMap(Map.Entry::getKey, Map.Entry::getValue)));
    }

    /**
     * On the server, hands the block entity's update packet to the same block entity in the client's
     * world (the one client here), as the game does for the players watching the chunk.
     */
    public void sendBlockUpdated(BlockPos pos, BlockState oldState, BlockState newState, int flags) {
        Minecraft mc = Minecraft.getInstance();
        BlockEntity be = getBlockEntity(pos);
        if (isClientSide || be == null || mc == null || mc.level == null) return;
        BlockEntity client = mc.level.getBlockEntity(pos);
        if (client != null && be.getUpdatePacket() instanceof ClientboundBlockEntityDataPacket packet)
            client.onDataPacket(new Connection(), packet, mc.level.registryAccess());
    }
}
