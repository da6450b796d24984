/*
 * Lays out a tree of fixed-size labelled boxes, scales the whole tree to fit the widget, draws
 * connectors, and highlights the box under the mouse. Layout runs three passes in a fixed order.
 * computeExtents measures every subtree bottom-up, computeScale derives one uniform scale and
 * centring offsets from the root's extent, and positionNode assigns logical top-left corners
 * top-down. Painting and hit-testing convert those logical coordinates through sx/sy using the
 * shared layoutScale and offsets. Setting the root, orientation, node size or spacing, or
 * resizing, reruns the layout. Children added to nodes after that need another such call before
 * they are placed.
 */
package com.github.zenbetro.qtcraft_api.core.widget.diagram;

import com.github.zenbetro.qtcraft_api.core.events.QEvent;
import com.github.zenbetro.qtcraft_api.core.events.QMouseEvent;
import com.github.zenbetro.qtcraft_api.core.events.QPaintEvent;
import com.github.zenbetro.qtcraft_api.core.events.QResizeEvent;
import com.github.zenbetro.qtcraft_api.core.geometry.QSize;
import com.github.zenbetro.qtcraft_api.core.painting.QColor;
import com.github.zenbetro.qtcraft_api.core.painting.QPainter;
import com.github.zenbetro.qtcraft_api.core.widget.QWidget;

import java.util.ArrayList;
import java.util.List;

/**
 * 树状图图表。
 *
 * <p>支持水平/垂直方向、正交线和直线两种连线样式。</p>
 */
public class QTreeDiagram extends QWidget {

    /** 树的方向 */
    public enum Orientation {
        Vertical,   // 根在顶部，子向下展开
        Horizontal  // 根在左侧，子向右展开
    }

    /** 连线样式 */
    public enum LineType {
        Straight,   // 父端 → 子端 直线
        Orthogonal  // 中线 → 竖线/横线 → 中线（转折线）
    }

    // ==================== 节点 ====================

    public static class Node {
        String label;
        final List<Node> children = new ArrayList<>();
        /** 计算后的布局属性（逻辑坐标，缩放前） */
        int x, y;
        /**
         * The extent of the whole subtree rooted here, set by computeExtents and read by
         * positionNode and computeScale.
         */
        int subW, subH;
        /** 父节点引用 */
        Node parent;

        public Node(String label) { this.label = label; }

        /**
         * Links the new child back to this node and returns it, so deeper levels can be built from
         * the result.
         */
        public Node addChild(String childLabel) {
            Node child = new Node(childLabel);
            child.parent = this;
            children.add(child);
            return child;
        }

        /**
         * Returns the live list, not a copy.
         */
        public List<Node> children() { return children; }
        public String label() { return label; }
    }

    // ==================== 配置 ====================

    private Node root;
    private Orientation orientation = Orientation.Vertical;
    private LineType lineType = LineType.Orthogonal;
    private int nodeWidth = 80;
    private int nodeHeight = 30;
    /**
     * In Horizontal orientation the roles swap: vSpacing separates siblings and hSpacing separates
     * levels.
     */
    private int hSpacing = 30;   // 同级兄弟之间的间距
    private int vSpacing = 50;   // 父子层之间的间距
    private int padding = 20;
    /** 布局缩放比例 */
    private float layoutScale = 1.0f;
    /** 缩放后的偏移量（居中） */
    private int offsetX, offsetY;

    private static final QColor NODE_BG = new QColor(0xFF3A3A3A);
    private static final QColor NODE_BORDER = new QColor(0xFFAAAAAA);
    private static final QColor LINE_COLOR = new QColor(0xFF888888);
    private static final QColor HOVER_BG = new QColor(0xFF4A6A9A);
    private static final QColor ROOT_BG = new QColor(0xFF5A3A1A);

    /**
     * Set by mouseMoveEvent, cleared on hover leave, and read by drawNode to pick the highlight
     * colour.
     */
    private Node hoveredNode;

    // ==================== 构建 ====================

    public void setRoot(Node node) {
        this.root = node;
        relayout();
    }

    public void setOrientation(Orientation o) {
        this.orientation = o;
        relayout();
    }

    public Orientation orientation() { return orientation; }

    /**
     * Line style affects only drawing, not positions, so a repaint is enough without relayout.
     */
    public void setLineType(LineType t) {
        this.lineType = t;
        update();
    }

    public LineType lineType() { return lineType; }

    public void setNodeSize(int w, int h) {
        this.nodeWidth = w;
        this.nodeHeight = h;
        relayout();
    }

    public void setSpacing(int h, int v) {
        this.hSpacing = h;
        this.vSpacing = v;
        relayout();
    }

    // ==================== 布局 ====================

    private void relayout() {
        // computeScale dereferences root, so layout is skipped until a root exists.
        if (root == null) return;
        // The order is required: scaling needs the root's extent, and positioning reads every
        // subW/subH.
        computeExtents(root);
        computeScale();
        positionNode(root, 0, 0);
        update();
    }

    @Override
    protected void resizeEvent(QResizeEvent event) {
        super.resizeEvent(event);
        if (root != null) relayout();
    }

    private void computeExtents(Node n) {
        // A leaf's extent is just one box.
        if (n.children.isEmpty()) {
            n.subW = nodeWidth;
            n.subH = nodeHeight;
            return;
        }
        // 先计算所有子树
        for (Node c : n.children) computeExtents(c);

        if (orientation == Orientation.Vertical) {
            // 子节点横向排列
            int totalW = 0, maxH = 0;
            for (Node c : n.children) {
                totalW += c.subW;
                if (c.subH > maxH) maxH = c.subH;
            }
            // + hSpacing between siblings
            totalW += hSpacing * (n.children.size() - 1);
            // If the children are narrower than the parent box, the parent's width governs.
            n.subW = Math.max(nodeWidth, totalW);
            n.subH = nodeHeight + vSpacing + maxH;
        } else {
            // 子节点纵向排列
            int totalH = 0, maxW = 0;
            for (Node c : n.children) {
                totalH += c.subH;
                if (c.subW > maxW) maxW = c.subW;
            }
            totalH += vSpacing * (n.children.size() - 1);
            n.subH = Math.max(nodeHeight, totalH);
            n.subW = nodeWidth + hSpacing + maxW;
        }
    }

    private void computeScale() {
        int availW = width() - padding * 2;
        int availH = height() - padding * 2;
        // Before the widget has a usable size, the layout is drawn unscaled at the padding corner.
        if (availW <= 0 || availH <= 0 || root.subW <= 0 || root.subH <= 0) {
            layoutScale = 1.0f;
            offsetX = padding;
            offsetY = padding;
            return;
        }
        float scaleX = (float) availW / root.subW;
        float scaleY = (float) availH / root.subH;
        // The smaller ratio keeps the aspect ratio and may exceed 1, enlarging small trees. With
        // available space 360x260 and a 300x110 tree, the scale is min(1.2, 2.36) = 1.2. Scaled
        // height is 132, so offsetY = 20 + (260-132)/2 = 84.
        layoutScale = Math.min(scaleX, scaleY);
        // 居中偏移
        int scaledW = Math.round(root.subW * layoutScale);
        int scaledH = Math.round(root.subH * layoutScale);
        offsetX = padding + (availW - scaledW) / 2;
        offsetY = padding + (availH - scaledH) / 2;
    }

    private void positionNode(Node n, int x, int y) {
        // 使用逻辑尺寸（缩放前），绘制时再缩放
        if (orientation == Orientation.Vertical) {
            // Centres the box over its subtree; with subW 300 and node width 80 it sits 110 px in
            // from x.
            n.x = x + (n.subW - nodeWidth) / 2;
            n.y = y;
            int childY = y + nodeHeight + vSpacing;
            int cx = x;
            for (Node c : n.children) {
                positionNode(c, cx, childY);
                // The next sibling starts after this subtree plus the sibling gap, so sibling
                // subtrees never overlap.
                cx += c.subW + hSpacing;
            }
        } else {
            // Horizontal: y centered vertically
            n.x = x;
            // Centres the box vertically across its subtree's height.
            n.y = y + (n.subH - nodeHeight) / 2;
            int childX = x + nodeWidth + hSpacing;
            int cy = y;
            for (Node c : n.children) {
                positionNode(c, childX, cy);
                cy += c.subH + vSpacing;
            }
        }
    }

    /**
     * Scaled box size is floored at 1 px so boxes stay visible and hit-testable at tiny scales.
     */
    private int snw() { return Math.max(1, Math.round(nodeWidth * layoutScale)); }
    private int snh() { return Math.max(1, Math.round(nodeHeight * layoutScale)); }
    private int shs() { return Math.round(hSpacing * layoutScale); }
    private int svs() { return Math.round(vSpacing * layoutScale); }

    // ==================== 绘制 ====================

    @Override
    protected void paintEvent(QPaintEvent event) {
        QPainter p = event.painter();
        if (p == null || root == null) return;

        // 先画线（在节点下方）
        p.setColor(LINE_COLOR);
        // Lines go first so the boxes painted afterwards cover the line ends.
        drawLines(p, root);

        // 画节点
        drawNode(p, root);
        // flatten includes the root, which was already drawn above, so it is skipped here.
        for (Node n : flatten(root)) {
            if (n == root) continue;
            drawNode(p, n);
        }
    }

    private void drawLines(QPainter p, Node n) {
        int halfW = snw() / 2;
        int halfH = snh() / 2;
        for (Node c : n.children) {
            p.setColor(LINE_COLOR);
            if (lineType == LineType.Straight) {
                if (orientation == Orientation.Vertical) {
                    // Runs from the bottom centre of the parent to the top centre of the child.
                    p.drawLine(sx(n) + halfW, sy(n) + snh(), sx(c) + halfW, sy(c));
                } else {
                    p.drawLine(sx(n) + snw(), sy(n) + halfH, sx(c), sy(c) + halfH);
                }
            } else {
                // Orthogonal: 中线 → 竖/横线 → 中线
                if (orientation == Orientation.Vertical) {
                    int startX = sx(n) + halfW;
                    int startY = sy(n) + snh();
                    int endX = sx(c) + halfW;
                    int endY = sy(c);
                    // The bend sits halfway across the level gap. An only child is centred under
                    // its parent, so startX equals endX and the horizontal segment is skipped.
                    int midY = (startY + endY) / 2;
                    p.drawLine(startX, startY, startX, midY);        // 父 → 中线
                    if (startX != endX)
                        p.drawLine(startX, midY, endX, midY);        // 横线
                    p.drawLine(endX, midY, endX, endY);               // 中线 → 子
                } else {
                    int startX = sx(n) + snw();
                    int startY = sy(n) + halfH;
                    int endX = sx(c);
                    int endY = sy(c) + halfH;
                    int midX = (startX + endX) / 2;
                    p.drawLine(startX, startY, midX, startY);         // 父 → 中线
                    if (startY != endY)
                        p.drawLine(midX, startY, midX, endY);         // 竖线
                    p.drawLine(midX, endY, endX, endY);               // 中线 → 子
                }
            }
            // Recursing after each connector draws the whole tree's lines in pre-order.
            drawLines(p, c);
        }
    }

    private void drawNode(QPainter p, Node n) {
        int w = snw(), h = snh();
        int nx = sx(n), ny = sy(n);

        boolean hover = (n == hoveredNode);
        // The root keeps its own colour even when hovered.
        QColor bg = n == root ? ROOT_BG : (hover ? HOVER_BG : NODE_BG);
        p.fillRoundRect(nx, ny, w, h, 4.0f, bg);
        p.drawRoundRect(nx, ny, w, h, 4, 1.0f,
                        n == root ? new QColor(0xFFFFAA00) : NODE_BORDER);

        p.setColor(hover ? QColor.WHITE : new QColor(0xFFDDDDDD));
        // Text is centred horizontally on the box, and offset vertically by half the height left
        // over after the text height.
        p.drawCenteredText(n.label, nx + w / 2, ny + (h - p.textHeight()) / 2);
    }

    /**
     * Converts a logical coordinate to the screen: scale first, then add the centring offset.
     */
    private int sx(Node n) { return offsetX + Math.round(n.x * layoutScale); }
    private int sy(Node n) { return offsetY + Math.round(n.y * layoutScale); }

    private List<Node> flatten(Node n) {
        List<Node> list = new ArrayList<>();
        flatten(n, list);
        return list;
    }

    private void flatten(Node n, List<Node> out) {
        out.add(n);
        for (Node c : n.children) flatten(c, out);
    }

    // ==================== 鼠标交互 ====================

    @Override
    protected void mouseMoveEvent(QMouseEvent event) {
        // Repaints only when the hovered node actually changes, so ordinary mouse movement is
        // cheap.
        Node hit = nodeAt(event.x(), event.y());
        if (hit != hoveredNode) {
            hoveredNode = hit;
            update();
        }
    }

    @Override
    protected void hoverLeaveEvent(QEvent event) {
        super.hoverLeaveEvent(event);
        hoveredNode = null;
        update();
    }

    /**
     * Tests boxes in pre-order with half-open bounds and returns the first match, or null when
     * outside every box.
     */
    private Node nodeAt(int px, int py) {
        if (root == null) return null;
        int w = snw(), h = snh();
        for (Node n : flatten(root)) {
            int nx = sx(n), ny = sy(n);
            if (px >= nx && px < nx + w && py >= ny && py < ny + h) return n;
        }
        return null;
    }

    @Override
    public QSize sizeHint() { return new QSize(400, 300); }
}
