// Stand-in for the game (Minecraft), written for this project: plays sounds; playing does nothing here.
package net.minecraft.client.sounds;

import net.minecraft.client.resources.sounds.SoundInstance;

public class SoundManager {
    public void play(SoundInstance sound) {}
}
