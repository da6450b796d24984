/*
 * Shows a model's rows and columns as a grid, with column titles across the top and row numbers
 * down the left. setModel swaps in a new selection model, rebuilds both headers' sections and
 * resets the scroll. resizeEvent places both headers, and their sizes then split the widget into a
 * top strip, a left strip and the cell area. Mouse events over a strip are shifted into that
 * header's coordinates and forwarded, while presses over cells become a row from scrollY and a
 * column from summed section widths. A header click re-sorts the model when it is a
 * QSortFilterProxyModel.
 */
package com.github.zenbetro.qtcraft_api.core.widget.viewmodel;

import com.github.zenbetro.qtcraft_api.core.QTheme;
import com.github.zenbetro.qtcraft_api.core.events.QMouseEvent;
import com.github.zenbetro.qtcraft_api.core.events.QPaintEvent;
import com.github.zenbetro.qtcraft_api.core.events.QResizeEvent;
import com.github.zenbetro.qtcraft_api.core.events.QWheelEvent;
import com.github.zenbetro.qtcraft_api.core.geometry.QRect;
import com.github.zenbetro.qtcraft_api.core.geometry.QSize;
import com.github.zenbetro.qtcraft_api.core.modelview.QAbstractItemDelegate;
import com.github.zenbetro.qtcraft_api.core.modelview.QAbstractItemModel;
import com.github.zenbetro.qtcraft_api.core.modelview.QItemSelectionModel;
import com.github.zenbetro.qtcraft_api.core.modelview.QModelIndex;
import com.github.zenbetro.qtcraft_api.core.modelview.QSortFilterProxyModel;
import com.github.zenbetro.qtcraft_api.core.painting.QPainter;
import com.github.zenbetro.qtcraft_api.core.widget.QWidget;

/** 基于模型的表格视图。 */
public class QTableView extends QWidget {
    /**
     * Null until setModel; paint and every mouse handler return early while it is null.
     */
    private QAbstractItemModel model;
    private QAbstractItemDelegate delegate;
    /**
     * Starts with no model; setModel replaces it, so a selection never outlives its model.
     */
    private QItemSelectionModel selectionModel;
    /**
     * Row height in pixels, used by scrolling, painting and hit testing alike; setItemHeight keeps
     * it at 12 or more, e.g. 8 becomes 12.
     */
    private int itemHeight = 20;
    private final QHeaderView horizontalHeader;
    private final QHeaderView verticalHeader;
    /**
     * Pixel offset of the content, kept by wheelEvent between 0 and contentHeight minus
     * tableHeight.
     */
    private int scrollY;

    /**
     * Height of the top strip, and the widest the left strip gets in resizeEvent.
     */
    private static final int HEADER_SIZE = 20;

    public QTableView() {
        setFocusPolicy(FocusPolicy.StrongFocus);
        selectionModel = new QItemSelectionModel(null);
        horizontalHeader = new QHeaderView(QHeaderView.Orientation.Horizontal);
        // Sorts by the header's current sort indicator and direction rather than the clicked
        // section argument; a model that is not a proxy is only repainted.
        horizontalHeader.setClickHandler(section -> {
            if (model instanceof QSortFilterProxyModel proxy) {
                proxy.sort(horizontalHeader.sortIndicatorSection(),
                        horizontalHeader.isSortAscending() ? QSortFilterProxyModel.SortOrder.AscendingOrder : QSortFilterProxyModel.SortOrder.DescendingOrder);
            }
            update();
        });
        verticalHeader = new QHeaderView(QHeaderView.Orientation.Vertical);
    }

    public void setModel(QAbstractItemModel model) {
        this.model = model;
        selectionModel = new QItemSelectionModel(model);
        setupHeaders();
        scrollY = 0;
        update();
    }

    public QAbstractItemModel model() { return model; }
    public void setDelegate(QAbstractItemDelegate del) { this.delegate = del; }
    public QAbstractItemDelegate delegate() { return delegate; }
    public QItemSelectionModel selectionModel() { return selectionModel; }
    public void setItemHeight(int h) { this.itemHeight = Math.max(12, h); }

    /**
     * Column titles use headerData(c, 0), or "Col 2" for column 2 when it is null; row sections
     * get zero-based numbers. Counts are read once, so sections match the model only as of this
     * call.
     */
    private void setupHeaders() {
        horizontalHeader.clearSections();
        verticalHeader.clearSections();
        if (model != null) {
            for (int c = 0; c < model.columnCount(); c++) {
                Object hd = model.headerData(c, 0);
                horizontalHeader.addSection(hd != null ? hd.toString() : "Col " + c);
            }
            for (int r = 0; r < model.rowCount(); r++)
                verticalHeader.addSection(String.valueOf(r));
        }
    }

    /**
     * For example 50 rows at 20 pixels gives 1000.
     */
    private int contentHeight() { return model != null ? model.rowCount() * itemHeight : 0; }
    /**
     * For example scrollY 45 with 20-pixel rows gives row 2, shown 5 pixels cut off.
     */
    private int firstVisibleRow() { return scrollY / itemHeight; }

    @Override
    protected void wheelEvent(QWheelEvent event) {
        // With 1000 pixels of content and a 180-pixel table, maxScroll is 820; each wheel unit
        // moves 30 pixels, a positive delta scrolling up, and content that fits gives maxScroll 0.
        int maxScroll = Math.max(0, contentHeight() - tableHeight());
        scrollY = Math.max(0, Math.min(maxScroll, scrollY - event.delta() * 30));
        update();
        event.accept();
    }

    private int tableHeight() { return height() - horizontalHeader.height(); }

    @Override
    protected void mouseMoveEvent(QMouseEvent event) {
        if (model == null) return;
        int headerH = horizontalHeader.height();
        int headerW = verticalHeader.width();
        // The top strip is tested first, so the corner above the row numbers goes to the
        // horizontal header; moves over the cells are ignored.
        if (event.y() < headerH) {
            QMouseEvent headerEvent = new QMouseEvent(event.type(), event.button(),
                    event.x() - horizontalHeader.x(), event.y(), event.clickCount());
            horizontalHeader.event(headerEvent);
            update();
            event.accept();
            return;
        }
        // The y shift removes the vertical header's top offset, which resizeEvent sets to
        // HEADER_SIZE.
        if (event.x() < headerW) {
            QMouseEvent headerEvent = new QMouseEvent(event.type(), event.button(),
                    event.x(), event.y() - verticalHeader.y(), event.clickCount());
            verticalHeader.event(headerEvent);
            update();
            event.accept();
            return;
        }
    }

    @Override
    protected void mouseReleaseEvent(QMouseEvent event) {
        // Routes the release the same way as mouseMoveEvent.
        if (model == null) return;
        int headerH = horizontalHeader.height();
        int headerW = verticalHeader.width();
        if (event.y() < headerH) {
            QMouseEvent headerEvent = new QMouseEvent(event.type(), event.button(),
                    event.x() - horizontalHeader.x(), event.y(), event.clickCount());
            horizontalHeader.event(headerEvent);
            update();
            event.accept();
            return;
        }
        if (event.x() < headerW) {
            QMouseEvent headerEvent = new QMouseEvent(event.type(), event.button(),
                    event.x(), event.y() - verticalHeader.y(), event.clickCount());
            verticalHeader.event(headerEvent);
            update();
            event.accept();
            return;
        }
        // A release over the cells still ends a resize drag that a header began.
        horizontalHeader.event(new QMouseEvent(event.type(), event.button(),
                event.x() - horizontalHeader.x(), event.y(), event.clickCount()));
        verticalHeader.event(new QMouseEvent(event.type(), event.button(),
                event.x(), event.y() - verticalHeader.y(), event.clickCount()));
    }

    @Override
    protected void paintEvent(QPaintEvent event) {
        QPainter painter = event.painter();
        if (painter == null || model == null) return;
        int headerH = horizontalHeader.height();
        int headerW = verticalHeader.width();

        // 水平表头
        painter.push(); painter.translate(headerW, 0);
        // Coordinates are translated, so the clip and the paint rectangle both start at the
        // header's own origin.
        painter.enableClip(0, 0, width() - headerW, headerH);
        QPaintEvent hdPE = new QPaintEvent(new QRect(0, 0, width() - headerW, headerH));
        hdPE.setPainter(painter);
        // The header paints itself through its own event handler with the shared painter.
        horizontalHeader.event(hdPE);
        painter.disableClip(); painter.pop();

        // 垂直表头
        painter.push(); painter.translate(0, headerH);
        painter.enableClip(0, 0, headerW, tableHeight());
        // Row labels start at -scrollY to line up with the cell rows; all rows are walked and the
        // clip hides those outside the strip.
        int vhY = -scrollY;
        for (int r = 0; r < model.rowCount(); r++) {
            int h = itemHeight;
            painter.fillRect(0, vhY, headerW, h, QTheme.BG.dark);
            painter.setColor(QTheme.TEXT.primary);
            // Centers the text: a 20-pixel row with 9-pixel text sits 5 pixels down.
            painter.drawText(String.valueOf(r), 4, vhY + (h - painter.textHeight()) / 2);
            painter.fillRect(0, vhY + h - 1, headerW, 1, QTheme.BG.dark);
            vhY += h;
        }
        painter.disableClip(); painter.pop();

        // 单元格
        int tableX = headerW, tableY = headerH;
        int availW = width() - headerW, availH = height() - headerH;
        painter.push(); painter.translate(tableX, tableY);
        painter.enableClip(0, 0, availW, availH);

        int startRow = firstVisibleRow();
        // The extra 2 rows cover a partly shown row at top and bottom, e.g. startRow 2, availH
        // 180, height 20 gives min(rowCount, 13).
        int endRow = Math.min(model.rowCount(), startRow + availH / itemHeight + 2);
        // With scrollY 45 and 20-pixel rows, row 2 starts at -5 and its top is clipped.
        int y = startRow * itemHeight - scrollY;

        for (int r = startRow; r < endRow; r++) {
            int x = 0;
            for (int c = 0; c < model.columnCount(); c++) {
                // Column widths come from the header sections, so header and cells stay in step; x
                // adds them up across the row.
                int colW = horizontalHeader.sectionSize(c);
                // The per-cell clip keeps long text inside its own cell.
                painter.enableClip(x, y, colW, itemHeight);

                QModelIndex idx = model.index(r, c);
                boolean selected = selectionModel.isSelected(idx);
                if (selected) painter.fillRect(x, y, colW, itemHeight, QTheme.BG.selected);

                Object data = model.data(idx, 0);
                String text = data != null ? data.toString() : "";
                painter.setColor(selected ? QTheme.TEXT.primary : QTheme.TEXT.secondary);
                painter.drawText(text, x + 4, y + (itemHeight - painter.textHeight()) / 2);

                // 分隔线
                painter.setColor(QTheme.BORDER.separator);
                // One-pixel lines on the right and bottom edge of each cell form the grid.
                painter.fillRect(x + colW - 1, y, 1, itemHeight, QTheme.BORDER.separator);
                painter.fillRect(x, y + itemHeight - 1, colW, 1, QTheme.BORDER.separator);

                painter.disableClip();
                x += colW;
            }
            y += itemHeight;
        }
        painter.disableClip(); painter.pop();
    }

    @Override
    protected void resizeEvent(QResizeEvent event) {
        // The left strip is 20 pixels wide, or a quarter of the width when smaller, e.g. width 60
        // gives 15.
        int vhW = Math.min(HEADER_SIZE, width() / 4);
        verticalHeader.setGeometry(0, HEADER_SIZE, vhW, height() - HEADER_SIZE);
        horizontalHeader.setGeometry(vhW, 0, width() - vhW, HEADER_SIZE);
    }

    @Override
    protected void mousePressEvent(QMouseEvent event) {
        if (model == null) return;
        int headerH = horizontalHeader.height();
        int headerW = verticalHeader.width();

        // 表头区域
        if (event.y() < headerH) {
            // Presses on a header are forwarded without a repaint here; the header's click handler
            // calls update.
            QMouseEvent headerEvent = new QMouseEvent(event.type(), event.button(),
                    event.x() - horizontalHeader.x(), event.y(), event.clickCount());
            horizontalHeader.event(headerEvent);
            event.accept();
            return;
        }
        if (event.x() < headerW) {
            QMouseEvent headerEvent = new QMouseEvent(event.type(), event.button(),
                    event.x(), event.y() - verticalHeader.y(), event.clickCount());
            verticalHeader.event(headerEvent);
            event.accept();
            return;
        }

        // 内容区域
        if (event.x() > headerW && event.y() > headerH) {
            // rowY is in content coordinates: y 65, header 20, scrollY 45 gives 90, so row 4.
            int colX = event.x() - headerW, rowY = event.y() - headerH + scrollY;
            int row = rowY / itemHeight;
            int col = 0; int x = 0;
            // Walks the sections adding up widths; with widths 50 and 80, colX 70 falls in column
            // 1.
            for (int c = 0; c < model.columnCount(); c++) {
                int cw = horizontalHeader.sectionSize(c);
                if (colX >= x && colX < x + cw) { col = c; break; }
                x += cw;
            }
            // Rejects presses below the last row.
            if (row >= 0 && row < model.rowCount() && col >= 0 && col < model.columnCount()) {
                QModelIndex idx = model.index(row, col);
                selectionModel.select(idx);
                update();
            }
        }
        // The press is accepted even when no cell is hit.
        event.accept();
    }


    @Override
    public QSize sizeHint() {
        return new QSize(400, 200);
    }
}
