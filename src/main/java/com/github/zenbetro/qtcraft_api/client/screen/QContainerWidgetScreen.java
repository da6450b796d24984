package com.github.zenbetro.qtcraft_api.client.screen;

import com.github.zenbetro.qtcraft_api.core.widget.QWidget;
import com.github.zenbetro.qtcraft_api.core.widget.container.QMainWindow;
import com.github.zenbetro.qtcraft_api.core.widget.input.QSlot;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ClickType;

/**
 * A menu screen showing one widget tree. The screen's position and size are the root window's, the
 * widgets are drawn as the background (so under the carried item), and no vanilla labels are drawn.
 * While the screen is open, a click on a QSlot of a menu slot clicks that slot of the menu, with
 * Shift as a quick move.
 */
public abstract class QContainerWidgetScreen<T extends AbstractContainerMenu> extends AbstractContainerScreen<T> {
    private final WidgetScreenDelegate delegate = new WidgetScreenDelegate(this);

    public QContainerWidgetScreen(T menu, Inventory playerInventory, Component title) {
        super(menu, playerInventory, title);
    }

    /**
     * Builds the whole tree and places the window in absolute GUI pixels.
     */
    protected abstract QMainWindow createRootWindow();

    /**
     * Null before init and after the screen is removed.
     */
    public QMainWindow rootWindow() {
        return delegate.rootWindow;
    }

    @Override
    protected void init() {
        super.init();
        delegate.removed();
        QMainWindow root = createRootWindow();
        delegate.rootWindow = root;
        this.leftPos = root.x();
        this.topPos = root.y();
        this.imageWidth = root.width();
        this.imageHeight = root.height();

        // Slots outside the menu are left to QSlot's own handling.
        QSlot.setDefaultClickHandler((slotIndex, button, shift) -> {
            if (slotIndex < 0 || slotIndex >= menu.slots.size()) return false;
            slotClicked(menu.getSlot(slotIndex), slotIndex, button,
                    shift || hasShiftDown() ? ClickType.QUICK_MOVE : ClickType.PICKUP);
            return true;
        });
    }

    @Override
    protected void renderBg(GuiGraphics guiGraphics, float partialTick, int mouseX, int mouseY) {
        delegate.render(guiGraphics, mouseX, mouseY, partialTick);
    }

    @Override
    protected void renderLabels(GuiGraphics guiGraphics, int mouseX, int mouseY) {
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
        if (delegate.mouseScrolled(mouseX, mouseY, scrollY)) return true;
        return super.mouseScrolled(mouseX, mouseY, scrollX, scrollY);
    }

    /**
     * Widgets come first, so a focused text field keeps the keys the menu screen would use, such as
     * the inventory key that closes it.
     */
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

    @Override
    public void removed() {
        super.removed();
        delegate.removed();
        QWidget.releaseMouse();
        QWidget.clearFocusOwner();
        QSlot.setDefaultClickHandler(null);
    }
}
