package com.github.zenbetro.qtcraft_api.util;

import net.minecraft.client.Minecraft;
import net.minecraft.world.entity.player.Player;
import net.neoforged.fml.loading.FMLEnvironment;

/**
 * Small helpers shared by the toolkit and the game side.
 */
public final class Utils {
    private Utils() {
    }

    /**
     * Blends two ARGB colours channel by channel, alpha included; t = 0 gives a, t = 1 gives b.
     */
    public static int lerpColor(int a, int b, float t) {
        int result = 0;
        for (int shift = 0; shift < 32; shift += 8) {
            int ca = (a >>> shift) & 0xFF;
            int cb = (b >>> shift) & 0xFF;
            result |= (Math.round(ca + (cb - ca) * t) & 0xFF) << shift;
        }
        return result;
    }

    /**
     * The client's own player, or null on a server or when no world is loaded.
     */
    public static Player safeGetLocalPlayer() {
        if (!FMLEnvironment.dist.isClient() || Minecraft.getInstance() == null) {
            return null;
        }
        return Minecraft.getInstance().player;
    }
}
