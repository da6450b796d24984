// Stand-in for the game (Minecraft), written for this project: text measuring at a fixed 6 px per character; drawing does nothing.
package net.minecraft.client.gui;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.FormattedText;

import org.joml.Matrix4f;

public class Font {
    public final int lineHeight = 9;

    public int width(String text) { return 6 * text.length(); }

    public int width(FormattedText text) { return width(text.getString()); }

    /** Draws nothing; returns the text's width. */
    public int drawInBatch(String text, float x, float y, int color, boolean shadow, Matrix4f pose,
                           MultiBufferSource buffers, DisplayMode mode, int background, int light) {
        return width(text);
    }

    public int drawInBatch(Component text, float x, float y, int color, boolean shadow, Matrix4f pose,
                           MultiBufferSource buffers, DisplayMode mode, int background, int light) {
        return width(text);
    }

    public enum DisplayMode { NORMAL }
}
