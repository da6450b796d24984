// Stand-in for the game (Minecraft), written for this project: access to registries (only passed along here).
package net.minecraft.core;

public interface HolderLookup {
    interface Provider {
    }
}
