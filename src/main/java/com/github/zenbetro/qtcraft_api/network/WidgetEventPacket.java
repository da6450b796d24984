package com.github.zenbetro.qtcraft_api.network;

import com.github.zenbetro.qtcraft_api.QtCraftAPI;

import io.netty.buffer.ByteBuf;
import net.minecraft.core.BlockPos;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.world.entity.player.Player;
import net.neoforged.neoforge.network.handling.IPayloadContext;

/**
 * A mouse event on a widget shown on a block, sent from the client to the server.
 * {@code action}: 0 press, 1 release, 2 move, 3 wheel (the wheel delta travels in {@code button}).
 * {@code x} and {@code y} are widget pixels.
 */
public class WidgetEventPacket implements CustomPacketPayload {
    public static final CustomPacketPayload.Type<WidgetEventPacket> TYPE = new CustomPacketPayload.Type<>(QtCraftAPI.asResource("widget_event"));
    public static final StreamCodec<ByteBuf, WidgetEventPacket> STREAM_CODEC = StreamCodec.composite(
            BlockPos.STREAM_CODEC, p -> p.pos,
            ByteBufCodecs.VAR_INT, p -> p.x,
            ByteBufCodecs.VAR_INT, p -> p.y,
            ByteBufCodecs.BYTE, p -> p.button,
            ByteBufCodecs.BYTE, p -> p.action,
            WidgetEventPacket::new);

    /** The player whose widget event the server is handling; null at any other time. */
    public static Player player;

    private final BlockPos pos;
    private final int x, y;
    private final byte button, action;

    public WidgetEventPacket(BlockPos pos, int x, int y, byte button, byte action) {
        this.pos = pos;
        this.x = x;
        this.y = y;
        this.button = button;
        this.action = action;
    }

    @Override
    public CustomPacketPayload.Type<WidgetEventPacket> type() {
        return TYPE;
    }

    /** Server side: the block entity at pos takes the event, with {@link #player} set meanwhile. */
    public static void handle(WidgetEventPacket packet, IPayloadContext context) {
        Player sender = context.player();
        if (sender.level().getBlockEntity(packet.pos) instanceof WidgetBlockAccessor accessor) {
            player = sender;
            try {
                accessor.handleWidgetEvent(packet.x, packet.y, packet.button, packet.action, sender);
            } finally {
                player = null;
            }
        }
    }

    /** A block entity whose widget takes the events of this packet. */
    public interface WidgetBlockAccessor {
        void handleWidgetEvent(int px, int py, int button, int action, Player player);
    }
}
