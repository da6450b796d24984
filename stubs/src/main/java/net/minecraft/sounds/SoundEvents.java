// Stand-in for the game (Minecraft), written for this project: the sounds the code plays.
package net.minecraft.sounds;

import net.minecraft.core.Holder;
import net.minecraft.resources.ResourceLocation;

public class SoundEvents {
    public static final Holder.Reference<SoundEvent> UI_BUTTON_CLICK =
            new Holder.Reference<>(new SoundEvent(ResourceLocation.fromNamespaceAndPath("minecraft", "ui.button.click")));
}
