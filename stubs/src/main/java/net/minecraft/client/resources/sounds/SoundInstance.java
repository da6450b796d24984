// Stand-in for the game (Minecraft), written for this project: a sound to play.
package net.minecraft.client.resources.sounds;

public interface SoundInstance {}
