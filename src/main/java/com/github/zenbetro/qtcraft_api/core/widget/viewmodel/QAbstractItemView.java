/*
 * Supplies the shared machinery for model-backed scrolling views: it holds the model, an optional
 * delegate, a selection model and a vertical scroll offset, and turns wheel, press and paint
 * events into calls on three hooks that subclasses implement. Painting fills the background, clips
 * and shifts the painter by the scroll offset before asking the subclass to draw, so subclasses
 * draw in content coordinates. Presses are converted the same way, mapped to an index through the
 * subclass and recorded as the selection.
 */
package com.github.zenbetro.qtcraft_api.core.widget.viewmodel;

import com.github.zenbetro.qtcraft_api.core.events.QMouseEvent;
import com.github.zenbetro.qtcraft_api.core.events.QPaintEvent;
import com.github.zenbetro.qtcraft_api.core.events.QWheelEvent;
import com.github.zenbetro.qtcraft_api.core.modelview.QAbstractItemDelegate;
import com.github.zenbetro.qtcraft_api.core.modelview.QAbstractItemModel;
import com.github.zenbetro.qtcraft_api.core.modelview.QItemSelectionModel;
import com.github.zenbetro.qtcraft_api.core.modelview.QModelIndex;
import com.github.zenbetro.qtcraft_api.core.modelview.QStyledItemDelegate;
import com.github.zenbetro.qtcraft_api.core.painting.QColor;
import com.github.zenbetro.qtcraft_api.core.painting.QPainter;
import com.github.zenbetro.qtcraft_api.core.widget.QWidget;

/**
 * Abstract base for scrollable views that display items backed by a model.
 * Handles scrolling, viewport clipping, item selection, and mouse dispatch.
 * Subclasses implement {@link #drawItems}, {@link #totalItemCount}, and
 * {@link #indexAtPos}.
 */
public abstract class QAbstractItemView extends QWidget {

    protected QAbstractItemModel model;
    protected QAbstractItemDelegate delegate;
    protected QItemSelectionModel selectionModel;
    protected int scrollOffset;
    protected int itemHeight = 20; // default

    public QAbstractItemView() {
        setFocusPolicy(FocusPolicy.StrongFocus);
        setMouseTracking(true);
        // Starting with a selection model over no model keeps selectionModel non-null before
        // setModel is ever called.
        selectionModel = new QItemSelectionModel(null);
    }

    // ── Model/delegate ──

    public void setModel(QAbstractItemModel model) {
        this.model = model;
        // A fresh selection model per model drops any selection made against the previous model,
        // and scrolling restarts at the top.
        this.selectionModel = new QItemSelectionModel(model);
        this.scrollOffset = 0;
        update();
    }
    public QAbstractItemModel model() { return model; }

    public void setDelegate(QAbstractItemDelegate delegate) {
        this.delegate = delegate;
        update();
    }
    public QAbstractItemDelegate delegate() { return delegate; }

    public QItemSelectionModel selectionModel() { return selectionModel; }
    /**
     * Heights below 10 are raised to 10, which also keeps the row divisions in subclasses away
     * from zero.
     */
    public void setItemHeight(int h) { this.itemHeight = Math.max(10, h); }

    // ── Subclass hooks ──

    protected abstract int totalItemCount();
    protected abstract QModelIndex indexAtPos(int x, int y);
    protected abstract void drawItems(QPainter painter);

    /** Total content height for scrolling. */
    public int contentHeight() {
        return totalItemCount() * itemHeight;
    }

    // ── Events ──

    @Override protected void wheelEvent(QWheelEvent event) {
        // Scrolling is clamped to 0 through content height minus view height; with 50 rows of 20
        // pixels in a 300-pixel view the limit is 700, and one wheel step moves 30 pixels.
        int maxScroll = Math.max(0, contentHeight() - height());
        scrollOffset = Math.max(0, Math.min(maxScroll, scrollOffset - event.delta() * 30));
        update();
        event.accept();
    }

    @Override protected void paintEvent(QPaintEvent event) {
        QPainter painter = event.painter();
        if (painter == null || model == null) return;

        painter.fillRect(0, 0, width(), height(), new QColor(0xFF1E1E1E));
        // The clip is inset one pixel on each side so items never paint over the edge, and the
        // translation lets drawItems place row r at r times itemHeight.
        painter.enableClip(1, 1, width() - 2, height() - 2);
        painter.translate(0, -scrollOffset);
        drawItems(painter);
        painter.disableClip();
    }

    @Override protected void mousePressEvent(QMouseEvent event) {
        if (model == null) return;
        // Adding scrollOffset turns the widget-relative click into the same content coordinates
        // that drawItems uses.
        QModelIndex idx = indexAtPos(event.x(), event.y() + scrollOffset);
        if (idx.isValid()) {
            selectionModel.select(idx);
            update();
        }
        event.accept();
    }

    /** Helper: create a default QStyledItemDelegate if none is set. */
    protected QStyledItemDelegate defaultDelegate() {
        QStyledItemDelegate d = new QStyledItemDelegate();
        d.setDefaultHeight(itemHeight);
        return d;
    }

    /** Helper: get the effective delegate (custom or default). */
    protected QAbstractItemDelegate effectiveDelegate() {
        // Without a custom delegate, a new default delegate sized to the current item height is
        // built on every call.
        return delegate != null ? delegate : defaultDelegate();
    }
}
