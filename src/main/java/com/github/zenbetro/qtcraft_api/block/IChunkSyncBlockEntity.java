package com.github.zenbetro.qtcraft_api.block;

import com.github.zenbetro.qtcraft_api.core.animation.QTimer;
import com.github.zenbetro.qtcraft_api.core.signal_slot.SignalSlotUtil;
import com.github.zenbetro.qtcraft_api.network.ChunkSyncBlockEntityPacket;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.PacketDistributor;

/**
 * 方块实体在区块加载时同步完整状态的接口。
 * onChunkLoad 在 200 毫秒后将 getChunkSyncTag 的数据发往玩家客户端，
 * onUpdate 用收到的数据恢复状态。
 */
public interface IChunkSyncBlockEntity {
    /**
     * Sent once, 200 ms after the chunk load; getChunkSyncTag is read when the timer fires, not at
     * this call.
     */
    default void onChunkLoad(BlockPos pos, ServerPlayer player) {
        var timer = new QTimer();
        timer.setSingleShot(true);
        timer.start(200);
        timer.connect(QTimer.TIMEOUT, this, SignalSlotUtil.createSlotRunner("timeout", self -> PacketDistributor.sendToPlayer(player,new ChunkSyncBlockEntityPacket(pos, getChunkSyncTag()))));
    }
    void onUpdate(CompoundTag tag);
    CompoundTag getChunkSyncTag();
}
