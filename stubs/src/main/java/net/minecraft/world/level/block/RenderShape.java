// Stand-in for the game (Minecraft), written for this project: how a block is drawn.
package net.minecraft.world.level.block;

public enum RenderShape {
    MODEL
}
