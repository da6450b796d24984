/*
 * Displays a tree model as an indented list in which only expanded branches show their children.
 * The expanded set is the only state: flatten walks the model depth-first from the root, going
 * into an index only when it is expanded and has children. Row count, hit testing, painting and
 * press handling each rebuild that list, so a row on screen is its position in the list.
 * flattenRow stores each index's depth in its extra data, which painting and presses read for the
 * indent and the expander's position.
 */
package com.github.zenbetro.qtcraft_api.core.widget.viewmodel;

import com.github.zenbetro.qtcraft_api.core.QTheme;
import com.github.zenbetro.qtcraft_api.core.events.QMouseEvent;
import com.github.zenbetro.qtcraft_api.core.geometry.QRect;
import com.github.zenbetro.qtcraft_api.core.geometry.QSize;
import com.github.zenbetro.qtcraft_api.core.modelview.QAbstractItemModel;
import com.github.zenbetro.qtcraft_api.core.modelview.QModelIndex;
import com.github.zenbetro.qtcraft_api.core.painting.QColor;
import com.github.zenbetro.qtcraft_api.core.painting.QPainter;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/** 基于模型的树形视图。 */
public class QTreeView extends QAbstractItemView {
    /**
     * Lookups go through QModelIndex's equals and hashCode.
     */
    private final Set<QModelIndex> expanded = new HashSet<>();
    private static final int INDENT = 16;
    private static final int EXPANDER_SIZE = 10;

    public QTreeView() {}
    public QTreeView(QAbstractItemModel model) { setModel(model); }

    /**
     * Only valid indexes that have children are added, while collapse removes and repaints whether
     * or not the index was present.
     */
    public void expand(QModelIndex index) {
        if (index.isValid() && model != null && model.hasChildren(index)) {
            expanded.add(index); update();
        }
    }

    public void collapse(QModelIndex index) {
        expanded.remove(index); update();
    }

    public boolean isExpanded(QModelIndex index) { return expanded.contains(index); }

    private List<QModelIndex> flatten() {
        List<QModelIndex> list = new ArrayList<>();
        // INVALID as parent stands for the root, whose rows get depth 0.
        flattenRow(QModelIndex.INVALID, 0, list);
        return list;
    }

    private void flattenRow(QModelIndex parent, int depth, List<QModelIndex> list) {
        if (model == null) return;
        int count = model.rowCount(parent);
        for (int i = 0; i < count; i++) {
            QModelIndex idx = model.index(i, 0, parent);
            if (idx.isValid()) {
                // Written on every flatten so drawItems and mousePressEvent can read it; both fall
                // back to 0 if it is absent.
                idx.getExtraData().put("depth", depth);
                list.add(idx);
                // A collapsed node hides its whole subtree, even descendants that are themselves
                // in the expanded set.
                if (isExpanded(idx) && model.hasChildren(idx)) {
                    flattenRow(idx, depth + 1, list);
                }
            }
        }
    }

    @Override
    protected int totalItemCount() { return flatten().size(); }

    @Override
    protected QModelIndex indexAtPos(int x, int y) {
        int row = y / itemHeight;
        List<QModelIndex> flat = flatten();
        if (row >= 0 && row < flat.size()) return flat.get(row);
        return QModelIndex.INVALID;
    }

    @Override
    protected void drawItems(QPainter painter) {
        if (model == null) return;
        List<QModelIndex> flat = flatten();
        // For example scrollOffset 50, height 100 and 20-pixel rows draws rows 2 up to min(size,
        // 8).
        int visibleTop = scrollOffset / itemHeight;
        int visibleBottom = Math.min(flat.size(), (scrollOffset + height()) / itemHeight + 1);

        for (int r = visibleTop; r < visibleBottom; r++) {
            QModelIndex idx = flat.get(r);
            if (!idx.isValid()) continue;

            int depth = (int) idx.getExtraData().getOrDefault("depth", 0);
            int y = r * itemHeight;

            // 行背景
            boolean selected = selectionModel.isSelected(idx);
            boolean hasChildren = model.hasChildren(idx);
            boolean isExp = isExpanded(idx);

            if (selected) painter.fillRect(1, y, width() - 2, itemHeight, QTheme.BG.selected);

            // 展开/收起图标
            int expanderX = 4 + depth * INDENT;
            if (hasChildren) {
                QRect expanderRect = new QRect(expanderX, y + (itemHeight - EXPANDER_SIZE) / 2,
                        EXPANDER_SIZE, EXPANDER_SIZE);
                painter.fillRect(expanderRect, QTheme.BG.fore);
                painter.setColor(QColor.WHITE);
                // 画箭头
                int cx = expanderRect.x() + EXPANDER_SIZE / 2;
                int cy = expanderRect.y() + EXPANDER_SIZE / 2;
                if (isExp) {
                    painter.drawText("v", cx - 3, cy - 3);
                } else {
                    painter.drawText(">", cx - 3, cy - 3);
                }
            }

            // 文本
            int textX = expanderX + EXPANDER_SIZE + 4;
            QRect textRect = new QRect(textX, y, Math.max(0, width() - textX - 2), itemHeight);
            Object raw = model.data(idx, 0);
            String text = (raw instanceof String s) ? s : null;
            if (text != null) {
                painter.setColor(selected ? QColor.WHITE : QColor.WHITE);
                painter.drawText(text, textX, y + (itemHeight - painter.textHeight()) / 2);
            }

            // 分隔线
            painter.fillRect(1, y + itemHeight - 1, width() - 2, 1, QTheme.BORDER.separator);
        }
    }

    @Override
    protected void mousePressEvent(QMouseEvent event) {
        if (model == null) return;
        List<QModelIndex> flat = flatten();
        // Adds scrollOffset to turn the press into a content row.
        int row = (event.y() + scrollOffset) / itemHeight;
        if (row >= 0 && row < flat.size()) {
            QModelIndex idx = flat.get(row);
            int depth = (int) idx.getExtraData().getOrDefault("depth", 0);
            int expanderX = 4 + depth * INDENT;
            // Only the expander's x span is tested, over the full row height; at depth 1 that is x
            // 20 to 29.
            if (event.x() >= expanderX && event.x() < expanderX + EXPANDER_SIZE) {
                // 点击展开/收起图标
                if (model.hasChildren(idx)) {
                    if (isExpanded(idx)) collapse(idx); else expand(idx);
                }
            } else {
                // Presses on the indent or the text select the row.
                selectionModel.select(idx);
            }
            update();
            event.accept();
        }
    }

    @Override
    public QSize sizeHint() { return new QSize(250, 150); }
}
