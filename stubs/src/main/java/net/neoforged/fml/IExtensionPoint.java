// Stand-in for the loader (NeoForge), written for this project: marks a type a mod can register on its container.
package net.neoforged.fml;

public interface IExtensionPoint {}
