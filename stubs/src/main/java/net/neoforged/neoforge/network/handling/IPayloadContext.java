// Stand-in for the loader (NeoForge), written for this project: what a receiver knows of a payload's arrival.
package net.neoforged.neoforge.network.handling;

import net.minecraft.world.entity.player.Player;

@FunctionalInterface
public interface IPayloadContext {
    /** On the server the sender, on the client the client's own player. */
    Player player();
}
