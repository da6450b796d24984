package com.github.zenbetro.qtcraft_api.client.screen;

import com.github.zenbetro.qtcraft_api.core.widget.QWidget;
import com.github.zenbetro.qtcraft_api.core.widget.container.QMainWindow;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

/**
 * A full screen showing one widget tree. The tree comes from createRootWindow, which runs in init
 * once width and height are set, and again on every resize, so widget state does not survive a
 * resize. Input goes to the widgets first and to the screen only when no widget uses it.
 */
public abstract class QWidgetScreen extends Screen {
    private final WidgetScreenDelegate delegate = new WidgetScreenDelegate(this);

    protected QWidgetScreen() {
        super(Component.literal(""));
    }

    /**
     * Builds the whole tree and places the window in absolute GUI pixels.
     */
    protected abstract QMainWindow createRootWindow();

    @Override
    protected void init() {
        super.init();
        // The old tree is destroyed before the new one is built.
        delegate.removed();
        delegate.rootWindow = createRootWindow();
    }

    @Override
    public void render(GuiGraphics guiGraphics, int mouseX, int mouseY, float partialTick) {
        super.render(guiGraphics, mouseX, mouseY, partialTick);
        delegate.render(guiGraphics, mouseX, mouseY, partialTick);
    }

    @Override
    public boolean mouseClicked(double mouseX, double mouseY, int button) {
        if (delegate.mouseClicked(mouseX, mouseY, button)) return true;
        return super.mouseClicked(mouseX, mouseY, button);
    }

    @Override
    public boolean mouseReleased(double mouseX, double mouseY, int button) {
        if (delegate.mouseReleased(mouseX, mouseY, button)) return true;
        return super.mouseReleased(mouseX, mouseY, button);
    }

    @Override
    public void mouseMoved(double mouseX, double mouseY) {
        delegate.mouseMoved(mouseX, mouseY);
        super.mouseMoved(mouseX, mouseY);
    }

    @Override
    public boolean mouseDragged(double mouseX, double mouseY, int button, double dragX, double dragY) {
        if (delegate.mouseDragged(mouseX, mouseY, button)) return true;
        return super.mouseDragged(mouseX, mouseY, button, dragX, dragY);
    }

    @Override
    public boolean mouseScrolled(double mouseX, double mouseY, double scrollX, double scrollY) {
        // Only the vertical amount reaches the widgets.
        if (delegate.mouseScrolled(mouseX, mouseY, scrollY)) return true;
        return super.mouseScrolled(mouseX, mouseY, scrollX, scrollY);
    }

    @Override
    public boolean keyPressed(int keyCode, int scanCode, int modifiers) {
        if (delegate.keyPressed(keyCode, scanCode, modifiers)) return true;
        return super.keyPressed(keyCode, scanCode, modifiers);
    }

    @Override
    public boolean keyReleased(int keyCode, int scanCode, int modifiers) {
        if (delegate.keyReleased(keyCode, scanCode, modifiers)) return true;
        return super.keyReleased(keyCode, scanCode, modifiers);
    }

    @Override
    public boolean charTyped(char codePoint, int modifiers) {
        if (delegate.charTyped(codePoint, modifiers)) return true;
        return super.charTyped(codePoint, modifiers);
    }

    /**
     * Destroys the tree and drops the mouse grab and focus, which are global and would otherwise
     * still point into it.
     */
    @Override
    public void removed() {
        super.removed();
        delegate.removed();
        QWidget.releaseMouse();
        QWidget.clearFocusOwner();
    }
}
