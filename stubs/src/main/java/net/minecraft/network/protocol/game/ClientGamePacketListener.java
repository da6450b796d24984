// Stand-in for the game (Minecraft), written for this project: the client's handler of game packets.
package net.minecraft.network.protocol.game;

public interface ClientGamePacketListener {
}
