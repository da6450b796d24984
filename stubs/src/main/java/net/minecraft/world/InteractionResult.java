// Stand-in for the game (Minecraft), written for this project: the outcome of using a block.
package net.minecraft.world;

public enum InteractionResult {
    SUCCESS, CONSUME, PASS
}
