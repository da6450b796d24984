/*
 * Places the items of the inherited item list one after another in rows (LeftToRight) or in
 * columns (TopToBottom). It starts a new row or column when the next item would pass the available
 * extent. calculateSizeHint and doArrange both switch on flowDirection. The size hint wraps
 * against the parent widget's current size minus the margins, while arranging wraps against the
 * rectangle it is handed. Each placed item gets exactly its own size hint: widgets receive
 * setGeometry and sub-layouts receive a nested arrange. Items without a size hint, such as
 * stretch-only entries, take no space and add no spacing.
 */
package com.github.zenbetro.qtcraft_api.core.layouts;

import com.github.zenbetro.qtcraft_api.core.geometry.QRect;
import com.github.zenbetro.qtcraft_api.core.geometry.QSize;
import com.github.zenbetro.qtcraft_api.core.widget.QWidget;

import java.util.ArrayList;
import java.util.List;

/**
 * 流式布局管理器。
 * <p>
 * 按水平（LeftToRight）或垂直（TopToBottom）方向排列子组件，
 * 当一行（列）宽度/高度达到容器限制时自动换行。
 */
public class QFlowLayout extends QLayout {

    /**
     * 流式方向
     */
    public enum FlowDirection {
        LeftToRight,   // 从左到右，自动换行
        TopToBottom    // 从上到下，自动换列
    }

    private FlowDirection flowDirection = FlowDirection.LeftToRight;

    public QFlowLayout() {
        // Overrides the inherited spacing with a default gap of 4 between neighbouring items and
        // between rows or columns.
        this.spacing = 4;
    }

    public QFlowLayout(QWidget parent) {
        super(parent);
        this.spacing = 4;
    }

    // --- 方向控制 ---

    /** 获取流式方向 */
    public FlowDirection flowDirection() {
        return flowDirection;
    }

    /** 设置流式方向 */
    public void setFlowDirection(FlowDirection dir) {
        // Setting the same direction again does nothing. Otherwise the cached size is invalidated
        // before re-arranging, so the new direction is used for both sizing and placement.
        if (this.flowDirection != dir) {
            this.flowDirection = dir;
            invalidate();
            arrangeIfReady();
        }
    }

    // --- 尺寸 ---

    @Override
    protected QSize calculateSizeHint() {
        if (flowDirection == FlowDirection.LeftToRight) {
            return calculateLtrSizeHint();
        } else {
            return calculateTtbSizeHint();
        }
    }

    /** 从左到右流式大小 */
    private QSize calculateLtrSizeHint() {
        // The totals start at the margins. rowW and rowH measure only the row being filled, and
        // each row is folded into the totals when a wrap happens or when the loop ends.
        int totalW = contentsMargins.horizontal();
        int totalH = contentsMargins.vertical();

        int rowW = 0;
        int rowH = 0;

        for (Item it : items) {
            if (!isVisibleItem(it)) continue;
            QSize hint = itemSizeHint(it);
            if (hint == null) continue;

            // A row never wraps on its first item, so an item wider than the limit still gets a
            // row of its own. Example: with a limit of 100, spacing 4 and widths 60 then 50, the
            // check gives 60 + 4 + 50 = 114 > 100. The 60 row is closed, totalH grows by its
            // height plus 4, and the 50 item starts the next row.
            if (rowW > 0 && rowW + spacing + hint.width() > maxWidthHint()) {
                // 换行
                totalW = Math.max(totalW, rowW + contentsMargins.horizontal());
                totalH += rowH + spacing;
                rowW = hint.width();
                rowH = hint.height();
            } else {
                if (rowW > 0) rowW += spacing;
                rowW += hint.width();
                rowH = Math.max(rowH, hint.height());
            }
        }
        // Folds in the last open row, which has no wrap to close it. With no sized items, rowW and
        // rowH stay 0 and the result is just the margins.
        totalW = Math.max(totalW, rowW + contentsMargins.horizontal());
        totalH += rowH;

        return new QSize(totalW, totalH);
    }

    /** 从上到下流式大小 */
    private QSize calculateTtbSizeHint() {
        int totalW = contentsMargins.horizontal();
        int totalH = contentsMargins.vertical();

        int colW = 0;
        int colH = 0;

        for (Item it : items) {
            if (!isVisibleItem(it)) continue;
            QSize hint = itemSizeHint(it);
            if (hint == null) continue;

            // This mirrors the row check, but along the height. A new column starts when stacking
            // the next item plus spacing would exceed maxHeightHint, and the finished column's
            // width plus spacing is added to totalW.
            if (colH > 0 && colH + spacing + hint.height() > maxHeightHint()) {
                // 换列
                totalH = Math.max(totalH, colH + contentsMargins.vertical());
                totalW += colW + spacing;
                colW = hint.width();
                colH = hint.height();
            } else {
                if (colH > 0) colH += spacing;
                colH += hint.height();
                colW = Math.max(colW, hint.width());
            }
        }
        // Folds in the last open column. With no sized items, the result is only the margins.
        totalH = Math.max(totalH, colH + contentsMargins.vertical());
        totalW += colW;

        return new QSize(totalW, totalH);
    }

    /**
     * The room inside the margins, as arranging gives it. With no parent, or a width of 0, the
     * limit is Integer.MAX_VALUE and everything fits on one row.
     */
    private int maxWidthHint() {
        // If the margins are at least as large as the width, this returns zero or less. Every item
        // after the first in a row then wraps, so items stack one per row.
        if (parentWidget != null && parentWidget.width() > 0)
            return parentWidget.width() - contentsMargins.horizontal();
        return Integer.MAX_VALUE;
    }

    /**
     * This is the height counterpart of maxWidthHint. It returns the parent's height minus the
     * vertical margins, or Integer.MAX_VALUE when there is no parent or its height is 0, in which
     * case everything stays in one column.
     */
    private int maxHeightHint() {
        if (parentWidget != null && parentWidget.height() > 0)
            return parentWidget.height() - contentsMargins.vertical();
        return Integer.MAX_VALUE;
    }

    /** 获取 item 的尺寸建议 */
    private QSize itemSizeHint(Item it) {
        // A widget counts only while it is visible and still a child of this layout. Otherwise a
        // sub-layout's own hint is used. Stretch-only items get null, and each caller skips null
        // hints.
        if (it.widget != null && it.widget.isVisible() && isChild(it.widget)) return childSizeHint(it.widget);
        if (it.subLayout != null) return it.subLayout.sizeHint();
        return null;
    }

    /**
     * Stretch entries count as visible, so they can join a row or column. Because they have no
     * size hint, they occupy no space there.
     */
    private boolean isVisibleItem(Item it) {
        return (it.widget != null && it.widget.isVisible() && isChild(it.widget))
                || it.subLayout != null || it.stretch > 0;
    }

    // --- 布局排列 ---

    @Override
    protected void doArrange(QRect rect) {
        if (flowDirection == FlowDirection.LeftToRight) {
            doArrangeLtr(rect);
        } else {
            doArrangeTtb(rect);
        }
    }

    /** 从左到右排列 */
    private void doArrangeLtr(QRect rect) {
        // The margins shrink the rectangle to the content area that rows are packed into.
        int x = rect.x() + contentsMargins.left();
        int y = rect.y() + contentsMargins.top();
        int availW = rect.width() - contentsMargins.horizontal();
        int availH = rect.height() - contentsMargins.vertical();
        // When the margins leave no room, this returns without touching any child, and every child
        // keeps its previous geometry.
        if (availW <= 0 || availH <= 0) return;

        int rowH = 0;
        List<Item> rowItems = new ArrayList<>();

        // The loop runs one step past the last item. At that step `it` is null, which forces the
        // row still open to be placed.
        for (int i = 0; i <= items.size(); i++) {
            Item it = i < items.size() ? items.get(i) : null;
            QSize hint = it != null ? itemSizeHint(it) : null;

            // 判断是否需要换行
            boolean needNewRow = (it == null)
                    || (!rowItems.isEmpty() && rowItems.get(rowItems.size() - 1) != null
                    && getRowWidth(rowItems, hint) > availW);

            if (needNewRow && !rowItems.isEmpty()) {
                // 排列当前行
                layoutRow(rowItems, x, y, availW, rowH);
                y += rowH + spacing;
                rowItems.clear();
                rowH = 0;
            }

            // Only visible items enter the row. rowH tracks the tallest hint in it so that
            // layoutRow can align shorter items.
            if (it != null && isVisibleItem(it)) {
                rowItems.add(it);
                if (hint != null) rowH = Math.max(rowH, hint.height());
            }
        }
    }

    /** 计算当前行预期宽度 */
    private int getRowWidth(List<Item> row, QSize nextHint) {
        // Sums the hinted widths of the row, with spacing between sized items only, and then adds
        // the candidate item's width when there is one.
        int w = 0;
        for (Item it : row) {
            QSize h = itemSizeHint(it);
            if (h != null) {
                if (w > 0) w += spacing;
                w += h.width();
            }
        }
        if (nextHint != null) {
            if (w > 0) w += spacing;
            w += nextHint.width();
        }
        return w;
    }

    /** 排列一行 */
    private void layoutRow(
            List<Item> row, int x0, int y,
            int availW, int rowH
    ) {
        int rowWidth = 0;
        for (Item it : row) {
            QSize h = itemSizeHint(it);
            if (h != null) {
                if (rowWidth > 0) rowWidth += spacing;
                rowWidth += h.width();
            }
        }

        // Items are packed from the left edge in list order. Any width left over in the row is not
        // shared out.
        int x = x0;
        for (Item it : row) {
            QSize hint = itemSizeHint(it);
            if (hint == null) continue;
            int childW = hint.width();
            int childH = hint.height();

            // 垂直对齐：0x10 顶部，0x20 底部，否则居中
            int childY = y;
            // With alignment 0, or a child as tall as the row, the child stays at the top. 0x10 is
            // tested before 0x20, so it wins when both are set. Example: a row height of 30 and a
            // child height of 20 with neither bit set gives a centred childY of y + 5.
            if (it.alignment != 0 && childH < rowH) {
                if ((it.alignment & 0x10) != 0) {
                    childY = y;
                } else if ((it.alignment & 0x20) != 0) {
                    childY = y + rowH - childH;
                } else {
                    childY = y + (rowH - childH) / 2;
                }
            }
            // The child keeps its hinted size and is never stretched to the row height.
            QRect childRect = new QRect(x, childY, childW, childH);

            // A widget takes precedence over a sub-layout. An item with neither, such as a stretch
            // entry, was already skipped because its hint is null.
            if (it.widget != null) {
                it.widget.setGeometry(childRect);
            } else if (it.subLayout != null) {
                it.subLayout.arrange(childRect);
            }
            x += childW + spacing;
        }
    }

    /** 从上到下排列 */
    private void doArrangeTtb(QRect rect) {
        // This mirrors doArrangeLtr with the axes swapped. Columns fill downward from the top-left
        // of the content area and move right by the column width plus spacing.
        int x = rect.x() + contentsMargins.left();
        int y = rect.y() + contentsMargins.top();
        int availW = rect.width() - contentsMargins.horizontal();
        int availH = rect.height() - contentsMargins.vertical();
        if (availW <= 0 || availH <= 0) return;

        int colW = 0;
        List<Item> colItems = new ArrayList<>();

        for (int i = 0; i <= items.size(); i++) {
            Item it = i < items.size() ? items.get(i) : null;
            QSize hint = it != null ? itemSizeHint(it) : null;

            // A column closes when the next item's height, with spacing, would push it past
            // availH. The null item after the end of the list also closes it.
            boolean needNewCol = (it == null)
                    || (!colItems.isEmpty() && getColHeight(colItems, hint) > availH);

            if (needNewCol && !colItems.isEmpty()) {
                layoutCol(colItems, x, y, availH, colW);
                x += colW + spacing;
                colItems.clear();
                colW = 0;
            }

            if (it != null && isVisibleItem(it)) {
                colItems.add(it);
                if (hint != null) colW = Math.max(colW, hint.width());
            }
        }
    }

    /**
     * Sums the hinted heights of the column, with spacing between sized items only, plus the
     * candidate item's height when it has one.
     */
    private int getColHeight(List<Item> col, QSize nextHint) {
        int h = 0;
        for (Item it : col) {
            QSize hint = itemSizeHint(it);
            if (hint != null) {
                if (h > 0) h += spacing;
                h += hint.height();
            }
        }
        if (nextHint != null) {
            if (h > 0) h += spacing;
            h += nextHint.height();
        }
        return h;
    }

    private void layoutCol(List<Item> col, int x, int y0, int availH, int colW) {
        int y = y0;
        for (Item it : col) {
            QSize hint = itemSizeHint(it);
            if (hint == null) continue;
            int childW = hint.width();
            int childH = hint.height();

            // 水平对齐：1 左侧，2 右侧，否则居中
            int childX = x;
            // With alignment 0, or a child as wide as the column, the child stays at the left. Bit
            // 1 is tested before bit 2, so it wins when both are set. Example: a column width of
            // 40 and a child width of 30 with neither bit set gives a centred childX of x + 5.
            if (it.alignment != 0 && childW < colW) {
                if ((it.alignment & 1) != 0) {
                    childX = x;
                } else if ((it.alignment & 2) != 0) {
                    childX = x + colW - childW;
                } else {
                    childX = x + (colW - childW) / 2;
                }
            }
            QRect childRect = new QRect(childX, y, childW, childH);

            if (it.widget != null) {
                it.widget.setGeometry(childRect);
            } else if (it.subLayout != null) {
                it.subLayout.arrange(childRect);
            }
            // The next child starts below this one's hinted height plus spacing.
            y += childH + spacing;
        }
    }
}
