// Stand-in for the game (Minecraft), written for this project: a packet handled by listener T.
package net.minecraft.network.protocol;

public interface Packet<T> {
}
