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
     * player it concerns: the client's player for sendToServer, the target player for sendToPlayer.
     */
    public static final Map<CustomPacketPayload.Type<?>, BiConsumer<CustomPacketPayload, Player>> HANDLERS = new HashMap<>();

    private PacketDistributor() {}

    public static void sendToServer(CustomPacketPayload payload, CustomPacketPayload... payloads) {
        Minecraft mc = Minecraft.getInstance();
        send(mc != null ? mc.player : null, payload, payloads);
    }

    public static void sendToPlayer(ServerPlayer player, CustomPacketPayload payload, CustomPacketPayload... payloads) {
        send(player, payload, payloads);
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
