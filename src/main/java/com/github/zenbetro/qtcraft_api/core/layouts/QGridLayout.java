package com.github.zenbetro.qtcraft_api.core.layouts;

import com.github.zenbetro.qtcraft_api.core.geometry.QRect;
import com.github.zenbetro.qtcraft_api.core.geometry.QSize;
import com.github.zenbetro.qtcraft_api.core.widget.QWidget;

import java.util.ArrayList;
import java.util.List;

/**
 * 网格布局管理器。
 * <p>
 * 按行、列放置控件，可跨多行多列。每列与其中最宽的单元格同宽，每行与其中最高的单元格同高；
 * 跨格控件放不下时，补足其最后一列（行）。多余的空间不分配，网格靠左上角排列。
 */
public class QGridLayout extends QLayout {

    /**
     * 网格单元：一个控件及其所在的行、列和跨度。
     */
    static class Cell extends Item {
        final int row;
        final int col;
        final int rowSpan;
        final int colSpan;

        Cell(QWidget widget, int row, int col, int rowSpan, int colSpan) {
            super(widget, null, 0, 0);
            this.row = row;
            this.col = col;
            this.rowSpan = rowSpan;
            this.colSpan = colSpan;
        }
    }

    // --- 添加单元格 ---

    /**
     * 添加控件到所有已用行之下的新行、第 0 列。
     */
    @Override
    public void addWidget(QWidget w) {
        int nextRow = 0;
        for (Item it : items) {
            if (it instanceof Cell c) nextRow = Math.max(nextRow, c.row + c.rowSpan);
        }
        addWidget(w, nextRow, 0);
    }

    /**
     * 添加控件到第 row 行、第 col 列。
     * <p>
     * This overrides {@code QLayout.addWidget(w, stretch, alignment)}: in a grid the two ints are
     * the row and the column.
     */
    @Override
    public void addWidget(QWidget w, int row, int col) {
        addWidget(w, row, col, 1, 1);
    }

    /**
     * 添加控件到 (row, col)，跨 rowSpan 行、colSpan 列；小于 1 的跨度按 1 处理。
     */
    public void addWidget(QWidget w, int row, int col, int rowSpan, int colSpan) {
        addItem(new Cell(w, row, col, Math.max(1, rowSpan), Math.max(1, colSpan)));
    }

    // --- 尺寸 ---

    /** 可见且未移除的控件的单元格；其他条目（如拉伸项）在网格中没有位置 */
    private List<Cell> visibleCells() {
        List<Cell> cells = new ArrayList<>();
        for (Item it : items) {
            if (it instanceof Cell c && c.widget.isVisible() && isChild(c.widget)) cells.add(c);
        }
        return cells;
    }

    /**
     * Column widths and row heights. Single cells are measured first; then a spanning cell that
     * does not fit its tracks (spacing included) widens the last one it covers.
     */
    private int[][] trackSizes(List<Cell> cells) {
        int cols = 0;
        int rows = 0;
        for (Cell c : cells) {
            cols = Math.max(cols, c.col + c.colSpan);
            rows = Math.max(rows, c.row + c.rowSpan);
        }
        int[] widths = new int[cols];
        int[] heights = new int[rows];
        for (int pass = 0; pass < 2; pass++) {
            boolean spanning = pass == 1;
            for (Cell c : cells) {
                QSize hint = childSizeHint(c.widget);
                if ((c.colSpan > 1) == spanning) fit(widths, c.col, c.colSpan, hint.width());
                if ((c.rowSpan > 1) == spanning) fit(heights, c.row, c.rowSpan, hint.height());
            }
        }
        return new int[][]{widths, heights};
    }

    private void fit(int[] tracks, int first, int span, int need) {
        int have = spacing * (span - 1);
        for (int i = first; i < first + span; i++) have += tracks[i];
        if (have < need) tracks[first + span - 1] += need - have;
    }

    private int total(int[] tracks) {
        int sum = spacing * Math.max(0, tracks.length - 1);
        for (int t : tracks) sum += t;
        return sum;
    }

    @Override
    protected QSize calculateSizeHint() {
        // Example: 7 columns by 5 rows of fixed 20x20 cells, spacing 2, give 7 * 20 + 6 * 2 = 152
        // by 5 * 20 + 4 * 2 = 108.
        int[][] tracks = trackSizes(visibleCells());
        return new QSize(total(tracks[0]) + contentsMargins.horizontal(),
                total(tracks[1]) + contentsMargins.vertical());
    }

    // --- 布局排列 ---

    /** 各轨道的起点 */
    private int[] starts(int[] tracks, int origin) {
        int[] starts = new int[tracks.length];
        for (int i = 0; i < tracks.length; i++) {
            starts[i] = origin;
            origin += tracks[i] + spacing;
        }
        return starts;
    }

    @Override
    protected void doArrange(QRect rect) {
        // Example: 20x20 cells with spacing 2 put row 1, column 2 at (44, 22) from the inner
        // corner.
        List<Cell> cells = visibleCells();
        int[][] tracks = trackSizes(cells);
        int[] xs = starts(tracks[0], rect.x() + contentsMargins.left());
        int[] ys = starts(tracks[1], rect.y() + contentsMargins.top());
        for (Cell c : cells) {
            int lastCol = c.col + c.colSpan - 1;
            int lastRow = c.row + c.rowSpan - 1;
            c.widget.setGeometry(xs[c.col], ys[c.row],
                    xs[lastCol] + tracks[0][lastCol] - xs[c.col],
                    ys[lastRow] + tracks[1][lastRow] - ys[c.row]);
        }
    }
}
