// Stand-in for the game (Minecraft), written for this project: a network connection (only passed along here).
package net.minecraft.network;

public class Connection {
}
