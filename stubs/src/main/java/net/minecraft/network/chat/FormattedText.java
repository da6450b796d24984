// Stand-in for the game (Minecraft), written for this project: text that can be flattened to a string.
package net.minecraft.network.chat;

public interface FormattedText {
    String getString();
}
