/*
 * Connects a Minecraft Screen to a QMainWindow widget tree. It paints the tree with a
 * ModernDrawDevice painter and turns the screen's mouse, wheel and key callbacks into Qt-style
 * events. A mouse event goes to the global mouse grabber first, if there is one. Otherwise it is
 * hit-tested with childAt, converted to the target's local coordinates and sent through the root's
 * dispatchEvent. lastHovered records the widget under the mouse; it is updated on mouse moves and
 * drives the tooltip at render time. rootWindow must be assigned before events arrive, and removed
 * destroys it.
 */
package com.github.zenbetro.qtcraft_api.client.screen;

import com.github.zenbetro.qtcraft_api.client.painter.ModernDrawDevice;
import com.github.zenbetro.qtcraft_api.core.effect.QGraphicsEffect;
import com.github.zenbetro.qtcraft_api.core.events.QEvent;
import com.github.zenbetro.qtcraft_api.core.events.QKeyEvent;
import com.github.zenbetro.qtcraft_api.core.events.QMouseEvent;
import com.github.zenbetro.qtcraft_api.core.events.QPaintEvent;
import com.github.zenbetro.qtcraft_api.core.events.QWheelEvent;
import com.github.zenbetro.qtcraft_api.core.geometry.QPoint;
import com.github.zenbetro.qtcraft_api.core.geometry.QRect;
import com.github.zenbetro.qtcraft_api.core.painting.QPainter;
import com.github.zenbetro.qtcraft_api.core.widget.QWidget;
import com.github.zenbetro.qtcraft_api.core.widget.container.QMainWindow;
import com.github.zenbetro.qtcraft_api.util.WidgetTooltip;

import java.util.function.Consumer;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;

import org.lwjgl.glfw.GLFW;

public class WidgetScreenDelegate {
    private final Screen screen;
    /**
     * This field is public and assigned from outside; render draws nothing while it is null.
     */
    public QMainWindow rootWindow;
    /**
     * Holds the target of the latest ungrabbed mouse move, or null, and drives MouseEnter,
     * MouseLeave and the tooltip.
     */
    private QWidget lastHovered;
    /**
     * An optional callback drawn before the widget tree, so its output sits underneath the
     * widgets.
     */
    private Consumer<GuiGraphics> extraRender;

    // ── 构造 ──────────────────────────────────────────────────────

    public WidgetScreenDelegate(Screen screen){
        this.screen = screen;
    }

    public void setExtraRender(Consumer<GuiGraphics> extraRender){
        this.extraRender = extraRender;
    }

    // ── 渲染 ──────────────────────────────────────────────────────

    public void render(GuiGraphics guiGraphics, int mouseX, int mouseY, float partialTick) {
        if (rootWindow == null) return;

        if (extraRender != null) {
            extraRender.accept(guiGraphics);
        }

        QPainter painter = new QPainter(new ModernDrawDevice(guiGraphics));
        renderWidgetTree(painter, mouseX, mouseY, partialTick);

        // The tooltip is painted last so it covers the tree; it follows lastHovered, not the mouse
        // position passed in here.
        paintTooltip(painter, mouseX, mouseY);
    }

    public void renderWidgetTree(QPainter painter, int mouseX, int mouseY, float partialTick) {
        paintWidget(painter, rootWindow);
    }

    /**
     * Render tooltip for the currently hovered widget.
     */
    private void paintTooltip(QPainter painter, int mouseX, int mouseY) {
        if (lastHovered == null) return;
        WidgetTooltip tip = lastHovered.toolTip();
        if (tip == null) return;
        painter.renderTooltip(tip, mouseX, mouseY);
    }

    private void paintWidget(QPainter painter, QWidget widget){
        if(!widget.isVisible()) return;

        painter.push();

        painter.translate(widget.x(),widget.y());

        // Effects draw before the widget and may change the painter's global alpha. Restoring it
        // after the children keeps any such change inside this widget's subtree.
        float savedAlpha = painter.globalAlpha();

        for(QGraphicsEffect effect : widget.graphicsEffects()){
            if(effect.isEnabled()){
                effect.draw(painter, widget);
            }
        }

        // The paint rect is local, with its origin at the widget's own top-left after the
        // translate.
        QRect clipRect = new QRect(0, 0, widget.width(), widget.height());

        QPaintEvent paintEvent = new QPaintEvent(clipRect);
        paintEvent.setPainter(painter);
        widget.event(paintEvent);

        for(QWidget child : widget.widgetChildren()){
            paintWidget(painter, child);
        }

        painter.setGlobalAlpha(savedAlpha);
        painter.pop();
    }

    // ── 鼠标事件 ──────────────────────────────────────────────────

    private static QMouseEvent.Button toButton(int button) {
        // GLFW button indices 0, 1 and 2 map to left, right and middle; any other index becomes
        // NoButton.
        return switch (button) {
            case 0 -> QMouseEvent.Button.Left;
            case 1 -> QMouseEvent.Button.Right;
            case 2 -> QMouseEvent.Button.Middle;
            default -> QMouseEvent.Button.NoButton;
        };
    }

    /**
     * The root and a null target get the event unchanged, in screen coordinates. Any other target
     * gets a copy whose point has gone through mapFromGlobal.
     */
    private QMouseEvent toLocal(QMouseEvent event, QWidget target) {
        if (target == null || target == rootWindow) return event;
        QPoint local = target.mapFromGlobal(new QPoint(event.x(), event.y()));
        return new QMouseEvent(event.type(), event.button(), local.x(), local.y(), event.clickCount());
    }

    private QWheelEvent toLocal(QWheelEvent event, QWidget target) {
        if (target == null || target == rootWindow) return event;
        QPoint local = target.mapFromGlobal(new QPoint(event.x(), event.y()));
        return new QWheelEvent(event.delta(), local.x(), local.y());
    }

    /**
     * Events fire only when the target changes: MouseLeave goes to the old widget first, then
     * MouseEnter to the new one. Either side may be null.
     */
    private void updateHover(QWidget target) {
        if (target != lastHovered) {
            if (lastHovered != null) lastHovered.event(new QEvent(QEvent.Type.MouseLeave));
            if (target != null) target.event(new QEvent(QEvent.Type.MouseEnter));
            lastHovered = target;
        }
    }

    public boolean mouseClicked(double mouseX, double mouseY, int button) {
        // Every press and release reports a click count of 1; moves report 0.
        QMouseEvent event = new QMouseEvent(QEvent.Type.MouseButtonPress, toButton(button), (int) mouseX, (int) mouseY, 1);
        return dispatchMouseEvent(event);
    }

    public boolean mouseReleased(double mouseX, double mouseY, int button) {
        QMouseEvent event = new QMouseEvent(QEvent.Type.MouseButtonRelease, toButton(button), (int) mouseX, (int) mouseY, 1);
        return dispatchMouseEvent(event);
    }

    public void mouseMoved(double mouseX, double mouseY) {
        QMouseEvent event = new QMouseEvent(QEvent.Type.MouseMove, QMouseEvent.Button.NoButton, (int) mouseX, (int) mouseY, 0);
        dispatchMouseEvent(event);
    }

    public boolean mouseDragged(double mouseX, double mouseY, int button) {
        // A drag is sent as a MouseMove that carries the held button, so a grabbing widget keeps
        // receiving it.
        QMouseEvent event = new QMouseEvent(QEvent.Type.MouseMove, toButton(button), (int) mouseX, (int) mouseY, 0);
        return dispatchMouseEvent(event);
    }

    public boolean mouseScrolled(double mouseX, double mouseY, double scrollY) {
        // Scroll and position are truncated to int, so a scroll of 0.5 becomes delta 0 and 1.7
        // becomes 1.
        QWheelEvent event = new QWheelEvent((int) scrollY, (int) mouseX, (int) mouseY);
        return dispatchWheelEvent(event);
    }

    /**
     * 鼠标事件分发路径：存在 mouse grabber 时先走 grab 路径，否则正常路径。
     */
    private boolean dispatchMouseEvent(QMouseEvent event) {
        // While a widget holds the grab, moves and releases skip hit testing, and hover is not
        // updated.
        QWidget grab = QWidget.mouseGrabber();

        if (grab != null) {
            // ── grab 路径 ──────────────────────────────────
            if (event.type() == QEvent.Type.MouseButtonRelease) {
                // MouseUp / 释放：grab 一定要收到，且必须在 releaseMouse() 之前发送
                grab.event(toLocal(event, grab));
                QWidget.releaseMouse(); // 释放 grab
                return true;
            }

            // 其他事件（MouseMove 等）：发给 grab widget
            if (event.type() == QEvent.Type.MouseMove) {
                grab.event(toLocal(event, grab));
                return true;
            }
            // Any other event type, such as a press, drops the grab and is then hit-tested like an
            // ungrabbed event.
            QWidget.releaseMouse(); // MouseDown 等情况
        }

        // ── 正常路径 ───────────────────────────────────────
        QWidget target = rootWindow.childAt(event.x() - rootWindow.x(), event.y() - rootWindow.y());
        if (event.type() == QEvent.Type.MouseMove) {
            updateHover(target);
        }
        return rootWindow.dispatchEvent(toLocal(event, target), target);
    }

    /**
     * 滚轮事件分发
     */
    private boolean dispatchWheelEvent(QWheelEvent event) {
        QWidget target = rootWindow.childAt(event.x() - rootWindow.x(), event.y() - rootWindow.y());
        return rootWindow.dispatchEvent(toLocal(event, target), target);
    }

    // ── 键盘事件 ──────────────────────────────────────────────────

    public boolean keyPressed(int keyCode, int scanCode, int modifiers) {
        if (keyCode == GLFW.GLFW_KEY_ESCAPE) return false; // ESC
        QKeyEvent event = new QKeyEvent(QEvent.Type.KeyPress, keyCode, '\0', modifiers);
        return rootWindow.dispatchKeyEvent(event);
    }

    // ESC 总是留给 Minecraft 关闭界面，不发给 widget
    public boolean keyReleased(int keyCode, int scanCode, int modifiers) {
        if (keyCode == GLFW.GLFW_KEY_ESCAPE) return false;
        QKeyEvent event = new QKeyEvent(QEvent.Type.KeyRelease, keyCode, '\0', modifiers);
        return rootWindow.dispatchKeyEvent(event);
    }

    public boolean charTyped(char codePoint, int modifiers) {
        // A typed character arrives as a KeyPress with key code 0, while keyPressed sends a
        // KeyPress with char '\0', so widgets can tell the two apart.
        QKeyEvent event = new QKeyEvent(QEvent.Type.KeyPress, 0, codePoint, modifiers);
        return rootWindow.dispatchKeyEvent(event);
    }

    /**
     * Nulling rootWindow makes later render calls return early. lastHovered is cleared without
     * sending it a MouseLeave.
     */
    public void removed() {
        if (rootWindow != null) {
            rootWindow.destroy();
            rootWindow = null;
        }
        // 清空 hover 状态
        lastHovered = null;
    }

}
