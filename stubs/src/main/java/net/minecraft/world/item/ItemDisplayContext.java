// Stand-in for the game (Minecraft), written for this project: where an item is drawn.
package net.minecraft.world.item;

public enum ItemDisplayContext {
    GUI
}
