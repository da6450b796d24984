// Stand-in for the game (Minecraft), written for this project: a plain sound to play.
package net.minecraft.client.resources.sounds;

import net.minecraft.core.Holder;
import net.minecraft.sounds.SoundEvent;

public class SimpleSoundInstance implements SoundInstance {
    private SimpleSoundInstance() {}

    /** A user interface sound at the given pitch. */
    public static SimpleSoundInstance forUI(Holder<SoundEvent> sound, float pitch) { return new SimpleSoundInstance(); }
}
