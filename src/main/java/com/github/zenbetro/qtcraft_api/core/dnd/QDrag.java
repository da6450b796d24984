/*
 * Runs one drag-and-drop at a time. exec records the drag in a static slot, grabs the mouse with
 * an invisible 1x1 proxy widget, and floats an optional preview under the root window. The proxy
 * forwards each mouse move to onDragMove, which recentres the preview, hit-tests the root's widget
 * tree and sends leave, enter or move events. It forwards the release to onDrop, which delivers a
 * drop event. Both finish and cancel release the mouse, destroy the proxy, detach the preview,
 * clear the static slot and report the outcome to onFinished.
 */
package com.github.zenbetro.qtcraft_api.core.dnd;

import com.github.zenbetro.qtcraft_api.core.QObject;
import com.github.zenbetro.qtcraft_api.core.events.QDragEnterEvent;
import com.github.zenbetro.qtcraft_api.core.events.QDragLeaveEvent;
import com.github.zenbetro.qtcraft_api.core.events.QDragMoveEvent;
import com.github.zenbetro.qtcraft_api.core.events.QDropEvent;
import com.github.zenbetro.qtcraft_api.core.events.QMouseEvent;
import com.github.zenbetro.qtcraft_api.core.geometry.QPoint;
import com.github.zenbetro.qtcraft_api.core.widget.QWidget;

import java.util.List;
import java.util.function.Consumer;

/**
 * QDrag — QtCraft 拖拽操作。
 *
 * <p>使用全局鼠标捕获实现拖拽：在 {@link #exec()} 时通过
 * {@link QWidget#grabMouse(QWidget)} 让一个代理 widget 独占鼠标，
 * 接收所有鼠标移动/释放事件直到拖拽结束。</p>
 *
 * <p><b>拖放序列：</b></p>
 * <ol>
 *   <li>源 widget 的 {@code mousePressEvent} 中调用 {@code drag.exec()}</li>
 *   <li>{@link #exec()} 创建 grabProxy widget 并调用 {@code grabMouse}</li>
 *   <li>后续鼠标移动 → grabProxy.mouseMove → QDrag.onDragMove()</li>
 *   <li>目标 widget 收到 QDragEnterEvent / QDragMoveEvent / QDragLeaveEvent</li>
 *   <li>鼠标释放 → QDrag.onDrop() → 目标收到 QDropEvent</li>
 *   <li>{@code releaseMouse} + 清理 grabProxy</li>
 * </ol>
 */
@SuppressWarnings("unused")
public class QDrag {

    /**
     * The drag currently in progress, or null when there is none; shared across all instances.
     */
    private static QDrag activeDrag;

    private final QWidget source;
    private final QMimeData mimeData;
    private QWidget grabProxy;           // 捕获鼠标的代理 widget
    private QWidget previewWidget;       // 拖拽时跟随鼠标的预览
    /**
     * Holds only a widget that accepted the enter event; a widget that rejected it, or that does
     * not accept drops, leaves this null.
     */
    private QWidget currentTarget;       // 当前悬停的目标
    private Consumer<Boolean> onFinished;
    private boolean dropAccepted;

    public QDrag(QWidget source) {
        this.source = source;
        this.mimeData = new QMimeData();
    }

    public QDrag(QWidget source, QMimeData mimeData) {
        this.source = source;
        this.mimeData = mimeData != null ? mimeData : new QMimeData();
    }

    public QWidget source() { return source; }
    public QMimeData mimeData() { return mimeData; }

    public void setPreviewWidget(QWidget widget) {
        this.previewWidget = widget;
    }

    public QWidget previewWidget() { return previewWidget; }

    public void setOnFinished(Consumer<Boolean> callback) {
        this.onFinished = callback;
    }

    public static QDrag activeDrag() { return activeDrag; }

    /**
     * 开始拖拽操作。创建 grabProxy、捕获鼠标。
     */
    public void exec() {
        // Any earlier drag is cancelled first, so its target gets a leave event and its callback
        // receives false before this drag begins.
        if (activeDrag != null) activeDrag.cancel();
        activeDrag = this;
        createGrabProxy();
        attachPreview();
        dropAccepted = false;
    }

    /**
     * 取消拖拽。
     */
    public void cancel() {
        // Only the active drag is cancelled; a finished or unstarted one leaves another alone.
        if (activeDrag != this) return;
        if (currentTarget != null) {
            currentTarget.event(new QDragLeaveEvent());
            currentTarget = null;
        }
        cleanup();
        activeDrag = null;
        if (onFinished != null) onFinished.accept(false);
    }

    // ==================== 内部 ==================== //

    private void finish(boolean accepted) {
        // The last target always gets a leave event, including after a drop, because onDrop sets
        // the drop target as currentTarget before calling here.
        if (currentTarget != null) {
            currentTarget.event(new QDragLeaveEvent());
            currentTarget = null;
        }
        cleanup();
        activeDrag = null;
        dropAccepted = accepted;
        if (onFinished != null) onFinished.accept(accepted);
    }

    /** 将 previewWidget 作为 root window 的子节点浮动在最上层。 */
    private void attachPreview() {
        if (previewWidget == null) return;
        QWidget root = findRootWindow(source);
        if (root == null) return;
        // Reparenting the preview under the source's topmost ancestor and raising it lets it float
        // over the rest of that tree.
        previewWidget.setParent(root);
        previewWidget.raise();
        previewWidget.show();
    }

    /** 从场景树中移除 previewWidget。 */
    private void detachPreview() {
        if (previewWidget == null) return;
        previewWidget.hide();
        previewWidget.setParent(null);
    }

    private void createGrabProxy() {
        // Events arrive in the proxy's own coordinates; the handlers map them to global positions.
        grabProxy = new QWidget() {
            @Override
            protected void mouseMoveEvent(QMouseEvent event) {
                QDrag.this.onDragMove(event.x(), event.y());
            }
            @Override
            protected void mouseReleaseEvent(QMouseEvent event) {
                QDrag.this.onDrop(event.x(), event.y());
            }
        };
        // 用 source widget 的全局位置确定初始位置
        grabProxy.setGeometry(
                source.mapToGlobal(new QPoint(0, 0)).x(),
                source.mapToGlobal(new QPoint(0, 0)).y(),
                1, 1); // 1x1 足够捕获事件
        // From here on the proxy receives the mouse moves and releases until cleanup releases the
        // grab.
        QWidget.grabMouse(grabProxy);
    }

    private void cleanup() {
        // The grab is released before the proxy is destroyed, so no further move or release
        // reaches it.
        QWidget.releaseMouse();
        if (grabProxy != null) {
            grabProxy.destroy();
            grabProxy = null;
        }
        detachPreview();
    }

    private void onDragMove(int fx, int fy) {
        // Converts the proxy-local position to global, then below to root-local for hit testing
        // and to target-local for the events.
        QPoint global = grabProxy.mapToGlobal(new QPoint(fx, fy));

        QWidget root = findRootWindow(source);
        if (root == null) return;

        // 将 previewWidget 居中跟随鼠标
        if (previewWidget != null) {
            QPoint rootLocal = root.mapFromGlobal(global);
            // Centres the preview on the cursor: with the cursor at root-local (100, 60) and a
            // 20x10 preview, the preview moves to (90, 55).
            int px = rootLocal.x() - previewWidget.width() / 2;
            int py = rootLocal.y() - previewWidget.height() / 2;
            previewWidget.move(px, py);
        }

        QPoint rootLocal = root.mapFromGlobal(global);
        QWidget target = childAtSkipPreview(root, rootLocal.x(), rootLocal.y());
        // A point over no child falls back to the root itself as the target.
        if (target == null) target = root;

        QPoint targetLocal = target.mapFromGlobal(global);

        // When the target changes, the old target gets leave and the new one gets enter; move
        // events go only to an unchanged, accepted target. A rejected target stays unrecorded, so
        // each further move over it sends another enter.
        if (target != currentTarget) {
            if (currentTarget != null) {
                currentTarget.event(new QDragLeaveEvent());
            }
            currentTarget = target;
            if (target != null && target.acceptDrops()) {
                QDragEnterEvent enterEvent = new QDragEnterEvent(mimeData, targetLocal.x(), targetLocal.y());
                target.event(enterEvent);
                if (!enterEvent.isAccepted()) {
                    currentTarget = null;
                }
            } else {
                currentTarget = null;
            }
        } else if (currentTarget != null) {
            QDragMoveEvent moveEvent = new QDragMoveEvent(mimeData, targetLocal.x(), targetLocal.y());
            currentTarget.event(moveEvent);
        }
    }

    private void onDrop(int fx, int fy) {
        QPoint global = grabProxy.mapToGlobal(new QPoint(fx, fy));
        QWidget root = findRootWindow(source);
        if (root == null) { finish(false); return; }

        QPoint rootLocal = root.mapFromGlobal(global);
        QWidget target = childAtSkipPreview(root, rootLocal.x(), rootLocal.y());
        if (target == null) target = root;

        // 如果 target 变了，先发 DragLeave
        if (target != currentTarget && currentTarget != null) {
            currentTarget.event(new QDragLeaveEvent());
        }

        QPoint targetLocal = target.mapFromGlobal(global);
        currentTarget = target;
        // The drop event's accepted flag decides the result, and accepting the earlier enter event
        // is not required. A target that does not accept drops ends the drag with false.
        if (target != null && target.acceptDrops()) {
            QDropEvent dropEvent = new QDropEvent(mimeData, targetLocal.x(), targetLocal.y());
            target.event(dropEvent);
            finish(dropEvent.isAccepted());
        } else {
            finish(false);
        }
    }

    /** 类似 childAt，但跳过 previewWidget（因为它不参与命中检测）。*/
    private QWidget childAtSkipPreview(QWidget widget, int px, int py) {
        List<QObject> ch = widget.children();
        // Later children in the list are tested first, and each child's descendants are tested
        // before the child itself, so the deepest match wins. Coordinates are shifted into each
        // child's frame: point (30, 20) over a child at (10, 5) becomes (20, 15). Hidden widgets
        // and the preview, which sits under the cursor, are skipped along with their subtrees.
        // Returns null when nothing contains the point.
        for (int i = ch.size() - 1; i >= 0; i--) {
            QObject child = ch.get(i);
            if (child == previewWidget) continue;
            if (!(child instanceof QWidget w)) continue;
            if (!w.isVisible()) continue;
            int cx = px - w.x();
            int cy = py - w.y();
            QWidget found = childAtSkipPreview(w, cx, cy);
            if (found != null) return found;
            if (cx >= 0 && cx < w.width() && cy >= 0 && cy < w.height()) return w;
        }
        return null;
    }

    private QWidget findRootWindow(QWidget widget) {
        QWidget w = widget;
        while (w.widgetParent() != null) w = w.widgetParent();
        return w;
    }
}
