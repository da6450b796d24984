// Stand-in for the loader (NeoForge), written for this project: sends payloads by handing each one straight
// to the receiver registered for its type, as there is no connection here.
package net.neoforged.neoforge.network;

import java.util.HashMap;
import java.util.Map;
import java.util.function.BiConsumer;

import net.minecraft.client.Minecraft;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;

public final class PacketDistributor {
    /**
     * Receivers by payload type, filled by the payload registration. A receiver gets the payload and the
     * player of the receiving side: {@link #serverPlayer} for sendToServer, the client's player for sendToPlayer.
     */
    public static final Map<CustomPacketPayload.Type<?>, BiConsumer<CustomPacketPayload, Player>> HANDLERS = new HashMap<>();

    /** The player on the server end of the client's connection (one client here); set by the host. */
    public static ServerPlayer serverPlayer;

    private PacketDistributor() {}

    public static void sendToServer(CustomPacketPayload payload, CustomPacketPayload... payloads) {
        send(serverPlayer, payload, payloads);
    }

    /** Only the one client is connected here, so it receives the payload whatever player is named. */
    public static void sendToPlayer(ServerPlayer player, CustomPacketPayload payload, CustomPacketPayload... payloads) {
        Minecraft mc = Minecraft.getInstance();
        send(mc != null ? mc.player : null, payload, payloads);
    }

    private static void send(Player player, CustomPacketPayload payload, CustomPacketPayload... payloads) {
        deliver(player, payload);
        for (CustomPacketPayload p : payloads) deliver(player, p);
    }

    private static void deliver(Player player, CustomPacketPayload payload) {
        BiConsumer<CustomPacketPayload, Player> handler = HANDLERS.get(payload.type());
        if (handler == null) throw new IllegalStateException("No handler registered for payload " + payload.type().id());
        handler.accept(payload, player);
    }
}
