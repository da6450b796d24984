package com.github.zenbetro.qtcraft_api.block;

import com.github.zenbetro.qtcraft_api.network.ChunkSyncBlockEntityPacket;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.PacketDistributor;

/**
 * 方块实体在区块加载时同步完整状态的接口。
 * onChunkLoad 将 getChunkSyncTag 的数据发往玩家客户端，
 * onUpdate 用收到的数据恢复状态。
 */
public interface IChunkSyncBlockEntity {
    /**
     * Sent at once, on the server, after the chunk itself has been sent to the player.
     */
    default void onChunkLoad(BlockPos pos, ServerPlayer player) {
        PacketDistributor.sendToPlayer(player,new ChunkSyncBlockEntityPacket(pos, getChunkSyncTag()));
    }
    void onUpdate(CompoundTag tag);
    CompoundTag getChunkSyncTag();
}
