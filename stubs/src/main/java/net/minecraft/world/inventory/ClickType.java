// Stand-in for the game (Minecraft), written for this project: how a menu slot was clicked.
package net.minecraft.world.inventory;

public enum ClickType {
    PICKUP, QUICK_MOVE
}
