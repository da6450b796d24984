// Stand-in for the game (Minecraft), written for this project: a sound, named by its location.
package net.minecraft.sounds;

import net.minecraft.resources.ResourceLocation;

public class SoundEvent {
    public SoundEvent(ResourceLocation location) {}
}
