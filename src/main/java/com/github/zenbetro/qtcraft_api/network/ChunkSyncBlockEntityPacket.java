package com.github.zenbetro.qtcraft_api.network;

import com.github.zenbetro.qtcraft_api.QtCraftAPI;
import com.github.zenbetro.qtcraft_api.block.IChunkSyncBlockEntity;

import io.netty.buffer.ByteBuf;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.neoforged.neoforge.network.handling.IPayloadContext;

/**
 * The full state of a block entity, sent from the server to a client that has just got its chunk.
 */
public record ChunkSyncBlockEntityPacket(BlockPos pos, CompoundTag tag) implements CustomPacketPayload {
    public static final CustomPacketPayload.Type<ChunkSyncBlockEntityPacket> TYPE = new CustomPacketPayload.Type<>(QtCraftAPI.asResource("chunk_sync_block_entity"));
    public static final StreamCodec<ByteBuf, ChunkSyncBlockEntityPacket> STREAM_CODEC = StreamCodec.composite(
            BlockPos.STREAM_CODEC, ChunkSyncBlockEntityPacket::pos,
            ByteBufCodecs.COMPOUND_TAG, ChunkSyncBlockEntityPacket::tag,
            ChunkSyncBlockEntityPacket::new);

    @Override
    public CustomPacketPayload.Type<ChunkSyncBlockEntityPacket> type() {
        return TYPE;
    }

    /** Client side: the block entity at pos takes the state. */
    public static void handle(ChunkSyncBlockEntityPacket packet, IPayloadContext context) {
        if (context.player().level().getBlockEntity(packet.pos) instanceof IChunkSyncBlockEntity be) {
            be.onUpdate(packet.tag);
        }
    }
}
