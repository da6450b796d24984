// Stand-in for the game (Minecraft), written for this project: a block entity's update tag sent to clients.
package net.minecraft.network.protocol.game;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.protocol.Packet;
import net.minecraft.world.level.block.entity.BlockEntity;

public class ClientboundBlockEntityDataPacket implements Packet<ClientGamePacketListener> {
    private final CompoundTag tag;

    private ClientboundBlockEntityDataPacket(CompoundTag tag) {
        this.tag = tag;
    }

    /** Captures be.getUpdateTag(...) now; the block entity must be in a level. */
    public static ClientboundBlockEntityDataPacket create(BlockEntity be) {
        return new ClientboundBlockEntityDataPacket(be.getUpdateTag(be.getLevel().registryAccess()));
    }

    public CompoundTag getTag() { return tag; }
}
