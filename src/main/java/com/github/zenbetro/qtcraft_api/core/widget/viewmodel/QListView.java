/*
 * Shows a model's first column as a vertical list of equal-height rows painted by the view's
 * delegate, relying on the base class for scrolling, clipping and selection. It maps a content y
 * coordinate to a row by dividing by the item height, and paints only the rows that fall inside
 * the scrolled viewport, each followed by a one-pixel separator.
 */
package com.github.zenbetro.qtcraft_api.core.widget.viewmodel;

import com.github.zenbetro.qtcraft_api.core.QTheme;
import com.github.zenbetro.qtcraft_api.core.geometry.QRect;
import com.github.zenbetro.qtcraft_api.core.geometry.QSize;
import com.github.zenbetro.qtcraft_api.core.modelview.QAbstractItemModel;
import com.github.zenbetro.qtcraft_api.core.modelview.QModelIndex;
import com.github.zenbetro.qtcraft_api.core.painting.QPainter;

/**
 * A widget that renders items from a model vertically using a delegate.
 * Supports scrolling and item selection.
 */
public class QListView extends QAbstractItemView {

    public QListView() {}

    public QListView(QAbstractItemModel model) {
        setModel(model);
    }

    @Override
    protected int totalItemCount() {
        return model != null ? model.rowCount() : 0;
    }

    @Override
    protected QModelIndex indexAtPos(int x, int y) {
        if (model == null) return QModelIndex.INVALID;
        // Row comes from whole-row division: with 20-pixel rows, y of 45 is row 2.
        int row = y / itemHeight;
        if (row >= 0 && row < model.rowCount()) {
            return model.index(row, 0);
        }
        return QModelIndex.INVALID;
    }

    @Override
    protected void drawItems(QPainter painter) {
        if (model == null) return;

        int rows = model.rowCount();
        // With scrollOffset 45, height 100 and 20-pixel rows, drawing runs from row 2 up to row 7;
        // the added row covers one that is only partly visible at the bottom, capped at the row
        // count.
        int visibleTop = scrollOffset / itemHeight;
        int visibleBottom = Math.min(rows, (scrollOffset + height()) / itemHeight + 1);

        for (int r = visibleTop; r < visibleBottom; r++) {
            QModelIndex idx = model.index(r, 0);
            if (!idx.isValid()) continue;

            // Rows use content coordinates; the painter translation from paintEvent moves them
            // into view.
            int y = r * itemHeight;
            QRect itemRect = new QRect(1, y, Math.max(0, width() - 2), itemHeight);
            boolean selected = selectionModel.isSelected(idx);

            effectiveDelegate().paint(painter, model, idx, itemRect, selected);

            // Separator line
            painter.fillRect(1, y + itemHeight - 1, width() - 2, 1,
                    QTheme.BORDER.separator);
        }
    }

    @Override
    public QSize sizeHint() {
        // A fixed preferred size, independent of the model's row count.
        return new QSize(200, 150);
    }
}
