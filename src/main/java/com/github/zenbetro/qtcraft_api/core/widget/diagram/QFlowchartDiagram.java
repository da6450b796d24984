/*
 * Holds a directed graph of boxes and arrows, positions it through a SugiyamaLayoutEngine, draws
 * it, and lets the user select and drag boxes with the left mouse button. Nodes are kept in an
 * ordered list and also keyed by id in nodeMap; edges refer to node objects directly. runLayout
 * copies ids and sizes into engine objects and writes the returned positions back. It then routes
 * every edge into a polyline and resizes the content area; dragging re-routes polylines without a
 * new layout. Selecting a node fills highlightedEdges and ancestorNodes, which paintEvent uses to
 * recolour arrows and boxes.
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

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Deque;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class QFlowchartDiagram extends QWidget {

    public static class FlowchartNode {
        public String id, label;
        /**
         * x and y are the top-left corner used for drawing, hit tests and routing. addNode
         * replaces the 120 by 50 default with the engine's node size.
         */
        public int x, y, w = 120, h = 50;
        public QColor bgColor, borderColor;

        FlowchartNode(String id, String label) { this.id = id; this.label = label; }
    }

    public static class FlowchartEdge {
        FlowchartNode from, to;
        /**
         * Holds the route as {x, y} points from source to target. It stays null until
         * computePolylines runs, and drawEdge skips the edge until then.
         */
        List<int[]> polyline;
        FlowchartEdge(FlowchartNode from, FlowchartNode to) { this.from = from; this.to = to; }
    }

    private final List<FlowchartNode> nodes = new ArrayList<>();
    private final List<FlowchartEdge> edges = new ArrayList<>();
    /**
     * Indexes the same nodes as the nodes list, by id; addNode, removeNode and clearAll change
     * both together.
     */
    private final Map<String, FlowchartNode> nodeMap = new LinkedHashMap<>();
    private final SugiyamaLayoutEngine engine = new SugiyamaLayoutEngine();
    private FlowchartNode draggedNode;
    /**
     * Holds the pointer position minus the node's top-left corner at press time. This keeps the
     * grab point under the cursor while the node is dragged.
     */
    private int dragOffX, dragOffY;

    private FlowchartNode hoveredNode;
    private FlowchartNode selectedNode;
    /**
     * Holds the edges drawn in HIGHLIGHT_LINE and the source nodes of those edges. Only
     * recomputeHighlight rebuilds them, from selectedNode.
     */
    private Set<FlowchartEdge> highlightedEdges = Collections.emptySet();
    private Set<FlowchartNode> ancestorNodes = Collections.emptySet();

    private static final QColor DEFAULT_NODE_BG = new QColor(0xFF3A3A3A);
    private static final QColor DEFAULT_NODE_BORDER = new QColor(0xFFAAAAAA);
    private static final QColor HOVER_BG = new QColor(0xFF4A6A9A);
    private static final QColor LINE_COLOR = new QColor(0xFF888888);
    private static final QColor HIGHLIGHT_LINE = new QColor(0xFFFF3333);
    private static final QColor SELECTED_BORDER = new QColor(0xFFFFAA00);
    private static final QColor TEXT_COLOR = new QColor(0xFFDDDDDD);

    public FlowchartNode addNode(String id, String label) {
        // A repeated id returns the existing node unchanged, so its label is not replaced.
        if (nodeMap.containsKey(id)) return nodeMap.get(id);
        FlowchartNode n = new FlowchartNode(id, label);
        n.w = engine.nodeWidth(); n.h = engine.nodeHeight();
        n.bgColor = DEFAULT_NODE_BG; n.borderColor = DEFAULT_NODE_BORDER;
        nodes.add(n); nodeMap.put(id, n);
        update();
        return n;
    }

    public void removeNode(String id) {
        FlowchartNode n = nodeMap.remove(id);
        if (n == null) return;
        if (selectedNode == n) selectedNode = null;
        nodes.remove(n);
        edges.removeIf(e -> e.from == n || e.to == n);
        // The highlight is recomputed after, so its sets no longer hold the removed node or its edges.
        recomputeHighlight();
        update();
    }

    public FlowchartEdge addEdge(String fromId, String toId) {
        FlowchartNode from = nodeMap.get(fromId);
        FlowchartNode to = nodeMap.get(toId);
        // Unknown ids and self-loops give null. A repeated from-to pair returns the existing edge
        // instead of adding a parallel one.
        if (from == null || to == null || from == to) return null;
        for (FlowchartEdge e : edges) {
            if (e.from == from && e.to == to) return e;
        }
        FlowchartEdge e = new FlowchartEdge(from, to);
        // The new edge has no polyline yet, so it is not drawn until runLayout or a drag routes
        // it.
        edges.add(e);
        update();
        return e;
    }

    public void removeEdge(FlowchartEdge e) {
        edges.remove(e);
        recomputeHighlight();
        update();
    }

    public void clearAll() {
        nodes.clear(); edges.clear(); nodeMap.clear();
        // Clearing the selection before recomputeHighlight empties both highlight sets.
        selectedNode = null; recomputeHighlight();
        update();
    }

    /**
     * Both return the live lists. Changes made through them skip nodeMap and trigger no repaint.
     */
    public List<FlowchartNode> nodes() { return nodes; }
    public List<FlowchartEdge> edges() { return edges; }

    public void runLayout() {
        if (nodes.isEmpty()) return;

        List<SugiyamaLayoutEngine.Node> sNodes = new ArrayList<>();
        for (FlowchartNode n : nodes) {
            SugiyamaLayoutEngine.Node sn = new SugiyamaLayoutEngine.Node();
            sn.id = n.id; sn.width = n.w; sn.height = n.h;
            sNodes.add(sn);
        }
        List<SugiyamaLayoutEngine.Edge> sEdges = new ArrayList<>();
        for (FlowchartEdge e : edges) {
            SugiyamaLayoutEngine.Edge se = new SugiyamaLayoutEngine.Edge();
            se.fromId = e.from.id; se.toId = e.to.id;
            sEdges.add(se);
        }

        SugiyamaLayoutEngine.Result result = engine.execute(sNodes, sEdges);

        for (FlowchartNode n : nodes) {
            SugiyamaLayoutEngine.Node sn = result.nodeMap.get(n.id);
            // Any node missing from the engine result keeps its previous position.
            if (sn != null) { n.x = sn.x; n.y = sn.y; }
        }

        // Routing reads the new positions, so it must follow the copy-back above.
        computePolylines();
        updateContentSize();
        update();
    }

    private void updateContentSize() {
        int maxW = 0, maxH = 0;
        for (FlowchartNode n : nodes) {
            int right = n.x + n.w, bottom = n.y + n.h;
            if (right > maxW) maxW = right;
            if (bottom > maxH) maxH = bottom;
        }
        // One spacing step is added past the furthest right and bottom edges as a margin.
        maxW += engine.hSpacing(); maxH += engine.vSpacing();
        setContentSize(maxW, maxH);
    }

    /**
     * The content size is 800 by 600 until the first layout, and sizeHint reports these values.
     */
    private int contentW = 800, contentH = 600;
    public void setContentSize(int w, int h) { this.contentW = w; this.contentH = h; }
    public int contentWidth() { return contentW; }
    public int contentHeight() { return contentH; }

    private void computePolylines() {
        for (FlowchartEdge e : edges) {
            e.polyline = routePolyline(e.from, e.to);
        }
    }

    // Orthogonal route from the bottom center of the source to the top center of the target;
    // targets above the source get a detour below the source.
    private List<int[]> routePolyline(FlowchartNode from, FlowchartNode to) {
        List<int[]> pts = new ArrayList<>();
        int sx = from.x + from.w / 2;
        int sy = from.y + from.h;
        int ex = to.x + to.w / 2;
        int ey = to.y;
        // For a target below the source: a 120x50 source at (0,0) and a target at (0,100) give sx
        // = ex = 60, sy = 50, ey = 100 and my = 75. The middle corner is then skipped and three
        // points form a straight drop.
        if (sy <= ey) {
            int my = (sy + ey) / 2;
            pts.add(new int[]{sx, sy});
            pts.add(new int[]{sx, my});
            if (sx != ex) pts.add(new int[]{ex, my});
            pts.add(new int[]{ex, ey});
        } else {
            // The detour goes 40 px below the source, across to the midpoint between the two
            // centres, up to the target's top, then sideways into it.
            int my = sy + 40;
            int mx = (sx + ex) / 2;
            pts.add(new int[]{sx, sy});
            pts.add(new int[]{sx, my});
            pts.add(new int[]{mx, my});
            pts.add(new int[]{mx, ey});
            pts.add(new int[]{ex, ey});
        }
        return pts;
    }

    @Override
    public QSize sizeHint() { return new QSize(contentW, contentH); }

    @Override
    protected void paintEvent(QPaintEvent event) {
        QPainter p = event.painter();
        if (p == null) return;

        // Plain edges are drawn first and highlighted ones last, so highlighted arrows are painted
        // over boxes and other edges.
        for (FlowchartEdge e : edges) {
            if (!highlightedEdges.contains(e))
                drawEdge(p, e, LINE_COLOR);
        }

        for (FlowchartNode n : nodes)
            drawNode(p, n, ancestorNodes.contains(n));

        for (FlowchartEdge e : highlightedEdges)
            drawEdge(p, e, HIGHLIGHT_LINE);
    }

    private void drawEdge(QPainter p, FlowchartEdge e, QColor color) {
        // An edge needs at least two points, because the arrowhead is aimed along the last
        // segment.
        if (e.polyline == null || e.polyline.size() < 2) return;
        p.setColor(color);
        for (int i = 1; i < e.polyline.size(); i++) {
            int[] a = e.polyline.get(i - 1);
            int[] b = e.polyline.get(i);
            p.drawLine(a[0], a[1], b[0], b[1]);
        }
        int[] last = e.polyline.get(e.polyline.size() - 1);
        int[] prev = e.polyline.get(e.polyline.size() - 2);
        drawArrowHead(p, last[0], last[1], prev[0], prev[1], color);
    }

    private void drawArrowHead(QPainter p, int tipX, int tipY, int fromX, int fromY, QColor color) {
        p.setColor(color);
        // Each barb is 8 px long and turned 155 degrees from the last segment's direction, one
        // each way. A downward segment has an angle of pi/2, which gives offsets truncated to
        // (-3,-7) and (3,-7): two strokes running back up from the tip.
        double angle = Math.atan2(tipY - fromY, tipX - fromX);
        int arrowLen = 8;
        int arrowAngle = 25;
        double a1 = angle + Math.toRadians(180 - arrowAngle);
        double a2 = angle - Math.toRadians(180 - arrowAngle);
        int x1 = tipX + (int)(Math.cos(a1) * arrowLen);
        int y1 = tipY + (int)(Math.sin(a1) * arrowLen);
        int x2 = tipX + (int)(Math.cos(a2) * arrowLen);
        int y2 = tipY + (int)(Math.sin(a2) * arrowLen);
        p.drawLine(tipX, tipY, x1, y1);
        p.drawLine(tipX, tipY, x2, y2);
    }

    private static final QColor ANCESTOR_BG = new QColor(0xFF6B2020);

    private void drawNode(QPainter p, FlowchartNode n, boolean isAncestor) {
        boolean hover = (n == hoveredNode || n == draggedNode);
        boolean selected = (n == selectedNode);
        QColor bg;
        // The hover or drag colour takes precedence over the ancestor colour; selection only
        // changes the border.
        if (isAncestor) {
            bg = hover ? HOVER_BG : ANCESTOR_BG;
        } else {
            bg = hover ? HOVER_BG : n.bgColor;
        }
        p.fillRoundRect(n.x, n.y, n.w, n.h, 4, bg);
        p.drawRoundRect(n.x, n.y, n.w, n.h, 4, 1, selected ? SELECTED_BORDER : n.borderColor);
        p.setColor(TEXT_COLOR);
        // The text is placed (n.h - textHeight) / 2 below the box top; for example, a 50 px box
        // with 10 px text puts it at n.y + 20.
        p.drawCenteredText(n.label, n.x + n.w / 2, n.y + (n.h - p.textHeight()) / 2);
    }

    @Override
    protected void resizeEvent(QResizeEvent event) {
        super.resizeEvent(event);
    }

    @Override
    protected void mousePressEvent(QMouseEvent event) {
        if (event.button() != QMouseEvent.Button.Left) return;
        FlowchartNode hit = nodeAt(event.x(), event.y());

        // A click on empty space gives a null hit, which clears the selection and its highlights.
        if (hit != selectedNode) {
            selectedNode = hit;
            recomputeHighlight();
            update();
        }

        // Only a hit on a node starts a drag and accepts the event; clicks on empty space are left
        // unaccepted.
        if (hit != null) {
            draggedNode = hit;
            dragOffX = event.x() - hit.x;
            dragOffY = event.y() - hit.y;
            event.accept();
            update();
        }
    }

    private void recomputeHighlight() {
        if (selectedNode != null) {
            // highlightedEdges holds only the edges that end at the selected node, so
            // ancestorNodes holds that node's direct predecessors.
            highlightedEdges = findAncestorEdges(selectedNode);
            ancestorNodes = new HashSet<>();
            for (FlowchartEdge e : highlightedEdges) ancestorNodes.add(e.from);
        } else {
            highlightedEdges = Collections.emptySet();
            ancestorNodes = Collections.emptySet();
        }
    }

    @Override
    protected void mouseReleaseEvent(QMouseEvent event) {
        if (event.button() == QMouseEvent.Button.Left && draggedNode != null) {
            draggedNode = null;
            event.accept();
            update();
        }
    }

    @Override
    protected void mouseMoveEvent(QMouseEvent event) {
        FlowchartNode hit = nodeAt(event.x(), event.y());
        // Hover is tracked on every move, whether or not a drag is in progress.
        if (hit != hoveredNode) { hoveredNode = hit; update(); }
        if (draggedNode != null) {
            draggedNode.x = event.x() - dragOffX;
            draggedNode.y = event.y() - dragOffY;
            // Every edge is re-routed, not only those touching the dragged node; the layout engine
            // is not run again.
            computePolylines();
            update();
            event.accept();
        }
    }

    @Override
    protected void hoverLeaveEvent(QEvent event) {
        super.hoverLeaveEvent(event);
        // Leaving the widget drops the hover colour, while a drag in progress keeps draggedNode.
        hoveredNode = null;
        update();
    }

    // Topmost node first, i.e. the last one added.
    private FlowchartNode nodeAt(int px, int py) {
        for (int i = nodes.size() - 1; i >= 0; i--) {
            FlowchartNode n = nodes.get(i);
            // The bounds are half-open, so a point on the right or bottom edge falls outside the
            // node.
            if (px >= n.x && px < n.x + n.w && py >= n.y && py < n.y + n.h)
                return n;
        }
        return null;
    }

    private Set<FlowchartEdge> findAllAncestorEdges(FlowchartNode node) {
        Set<FlowchartNode> visitedNodes = new HashSet<>();
        Set<FlowchartEdge> result = new HashSet<>();
        Deque<FlowchartNode> stack = new ArrayDeque<>();
        stack.push(node); visitedNodes.add(node);
        while (!stack.isEmpty()) {
            FlowchartNode current = stack.pop();
            for (FlowchartEdge e : edges) {
                if (e.to == current) {
                    result.add(e);
                    if (!visitedNodes.contains(e.from)) {
                        visitedNodes.add(e.from);
                        stack.push(e.from);
                    }
                }
            }
        }
        return result;
    }

    private Set<FlowchartEdge> findAncestorEdges(FlowchartNode node) {
        Set<FlowchartEdge> result = new HashSet<>();
        for (FlowchartEdge e : edges) {
            if (e.to == node) result.add(e);
        }
        return result;
    }

    public void setNodeSize(int w, int h) {
        this.engine.setNodeSize(w, h);
        // Existing nodes are resized as well. runLayout then repositions them and re-routes the
        // edges, and does nothing when there are no nodes.
        for (FlowchartNode n : nodes) { n.w = w; n.h = h; }
        runLayout();
    }

    /**
     * New spacing also changes the margin that updateContentSize adds after the layout runs.
     */
    public void setSpacing(int h, int v) { this.engine.setSpacing(h, v); runLayout(); }
}
