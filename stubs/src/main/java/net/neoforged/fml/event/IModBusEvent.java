// Stand-in for the loader (NeoForge), written for this project: marks events posted on a mod's own bus.
package net.neoforged.fml.event;

public interface IModBusEvent {}
