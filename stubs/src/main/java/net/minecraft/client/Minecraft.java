// Stand-in for the game (Minecraft), written for this project: the client; the host makes one with its window, and getInstance() returns it.
package net.minecraft.client;

import com.mojang.blaze3d.pipeline.RenderTarget;
import com.mojang.blaze3d.platform.Window;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.RenderBuffers;
import net.minecraft.client.renderer.entity.ItemRenderer;
import net.minecraft.client.sounds.SoundManager;
import net.minecraft.world.phys.HitResult;

public class Minecraft {
    private static Minecraft instance;

    public final Font font = new Font();
    public ClientLevel level;
    public LocalPlayer player;
    public HitResult hitResult;
    public Screen screen;
    private final Window window;
    private final RenderTarget mainRenderTarget = new RenderTarget();
    private final RenderBuffers renderBuffers = new RenderBuffers();
    private final ItemRenderer itemRenderer = new ItemRenderer();
    private final SoundManager soundManager = new SoundManager();

    /** Makes the client on the host's window; from then on getInstance() returns it. */
    public Minecraft(Window window) {
        this.window = window;
        instance = this;
    }

    /** Null until the host has made the client. */
    public static Minecraft getInstance() { return instance; }

    public Window getWindow() { return window; }
    public RenderTarget getMainRenderTarget() { return mainRenderTarget; }
    public RenderBuffers renderBuffers() { return renderBuffers; }
    public ItemRenderer getItemRenderer() { return itemRenderer; }
    public SoundManager getSoundManager() { return soundManager; }

    /** Closes the open screen (removed) and opens the new one, sized to the window; null shows none. */
    public void setScreen(Screen next) {
        if (screen != null) screen.removed();
        screen = next;
        if (next != null) next.init(this, window.getGuiScaledWidth(), window.getGuiScaledHeight());
    }
}
