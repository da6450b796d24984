// Stand-in for the game (Minecraft), written for this project: the registries of a level.
package net.minecraft.core;

public interface RegistryAccess extends HolderLookup.Provider {
    RegistryAccess EMPTY = new RegistryAccess() { };
}
