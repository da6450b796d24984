// Stand-in for the game (Minecraft), written for this project: a player on the server side.
package net.minecraft.server.level;

import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;

public class ServerPlayer extends Player {
    public ServerPlayer(Level level) {
        super(level);
    }
}
