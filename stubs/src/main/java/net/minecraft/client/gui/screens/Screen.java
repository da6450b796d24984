// Stand-in for the game (Minecraft), written for this project: a screen: its size, title and input hooks; Escape closes it, other input is not consumed and drawing does nothing.
package net.minecraft.client.gui.screens;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.ItemStack;

import org.lwjgl.glfw.GLFW;

public abstract class Screen {
    /** The held modifier keys as GLFW_MOD_* bits; the host (or a test) sets them. */
    public static int modifiers;

    protected final Component title;
    public int width;
    public int height;
    protected Minecraft minecraft;
    protected Font font;

    protected Screen(Component title) { this.title = title; }

    public Component getTitle() { return title; }

    /** Called by Minecraft.setScreen: takes the client and size, then builds the screen. */
    public final void init(Minecraft minecraft, int width, int height) {
        this.minecraft = minecraft;
        this.font = minecraft.font;
        this.width = width;
        this.height = height;
        init();
    }

    /** Builds the screen again at the new size. */
    public void resize(Minecraft minecraft, int width, int height) { init(minecraft, width, height); }

    protected void init() {}
    public void render(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {}
    /** Closes the screen: the client shows no screen. */
    public void onClose() { minecraft.setScreen(null); }
    public void removed() {}

    public boolean mouseClicked(double mouseX, double mouseY, int button) { return false; }
    public boolean mouseReleased(double mouseX, double mouseY, int button) { return false; }
    public void mouseMoved(double mouseX, double mouseY) {}
    public boolean mouseDragged(double mouseX, double mouseY, int button, double dragX, double dragY) { return false; }
    public boolean mouseScrolled(double mouseX, double mouseY, double scrollX, double scrollY) { return false; }
    public boolean keyPressed(int keyCode, int scanCode, int modifiers) {
        if (keyCode != GLFW.GLFW_KEY_ESCAPE) return false;
        onClose();
        return true;
    }
    public boolean keyReleased(int keyCode, int scanCode, int modifiers) { return false; }
    public boolean charTyped(char codePoint, int modifiers) { return false; }

    public static boolean hasControlDown() { return (modifiers & GLFW.GLFW_MOD_CONTROL) != 0; }
    public static boolean hasShiftDown() { return (modifiers & GLFW.GLFW_MOD_SHIFT) != 0; }

    /** Tooltip lines of an item; items carry no tooltip text here, so the list is empty. */
    public static List<Component> getTooltipFromItem(Minecraft minecraft, ItemStack stack) { return new ArrayList<>(); }
}
