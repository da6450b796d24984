/*
 * Lays out a directed graph as top-down rows and routes every edge as an axis-aligned polyline.
 * execute copies the input nodes, drops self-loops and edges to unknown ids, ranks nodes by
 * longest path from a source, reorders each row over six barycenter sweeps, assigns coordinates
 * and centers every row on the widest one. routeEdges then builds each path from the source's
 * bottom center to the target's top center, spreads edges that leave from the same x, and
 * optionally adds points around bends; each step edits the shared point list and rebuilds the
 * segments. Spacing and size settings live in instance fields set by chainable setters before
 * execute runs. Input nodes and edges are only read; the result holds new objects.
 */
package com.github.zenbetro.qtcraft_api.core.widget.diagram;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.TreeMap;

/**
 * Sugiyama 分层图布局引擎
 * 核心：分层 → 重心法交叉最小化 → 坐标分配 → 正交边路由
 */
public class SugiyamaLayoutEngine {

    // ==================== 节点结构 ====================
    public static class Node {
        /**
         * Key into the node map; when two input nodes share an id, the later one's size replaces
         * the earlier while the map keeps the first position.
         */
        public String id;
        /**
         * Top-left corner, written by execute; any value on an input node is ignored.
         */
        public int x, y;
        /**
         * execute keeps a positive width and falls back to the engine's nodeWidth only for zero or
         * less, so a fresh Node keeps 120 even after setNodeSize.
         */
        public int width = 120;
        public int height = 50;
        /**
         * Longest-path rank from a source; the row's y is computed from this number, so layer 0
         * sits at the top.
         */
        public int layer;    // 所在层索引
        /**
         * Index within the layer after the crossing sweeps; barycenters read it, and its final
         * value decides left-to-right placement.
         */
        public int order;    // 层内排序位置

        /**
         * Integer division rounds down, so a width of 121 puts the center 60 px right of x.
         */
        public int getCenterX() { return x + width / 2; }
        public int getCenterY() { return y + height / 2; }
        public int getBottomY() { return y + height; }
        public int getTopY() { return y; }
        public int getLeftX() { return x; }
        public int getRightX() { return x + width; }
    }

    /**
     * Only fromId and toId are read from input edges; execute returns new Edge objects with route
     * filled in.
     */
    public static class Edge {
        public String fromId;
        public String toId;
        /**
         * routeEdges sets this to an empty list; the path itself lives in route.
         */
        public List<Point> waypoints;  // 布局后的关键点
        public EdgeRoute route;         // 路由后的曼哈顿路径
    }

    /**
     * Mutable: applyOffset shifts the x of inner route points in place.
     */
    public static class Point {
        public int x, y;
        public Point(int x, int y) { this.x = x; this.y = y; }
    }

    /** 边的曼哈顿路由结果 */
    public static class EdgeRoute {
        /**
         * Consecutive points share x or y, except a two-point link whose ends are less than twice
         * edgeMargin apart horizontally.
         */
        public List<Point> points = new ArrayList<>();        // 完整折线路径点集
        /**
         * One segment per pair of consecutive points, rebuilt whenever the points change.
         */
        public List<Segment> segments = new ArrayList<>();   // 已拆分为线段
    }

    /** 正交线段 (垂直或水平) */
    public static class Segment {
        public int x1, y1, x2, y2;
        /**
         * Set only from equal x values, so a zero-length segment also counts as vertical.
         */
        public boolean isVertical;
        public Segment(int x1, int y1, int x2, int y2) {
            this.x1 = x1; this.y1 = y1; this.x2 = x2; this.y2 = y2;
            this.isVertical = (x1 == x2);
        }
        public int length() { return isVertical ? Math.abs(y2 - y1) : Math.abs(x2 - x1); }
    }

    public static class Result {
        /**
         * Rows in ascending layer number, each in final left-to-right order; layer numbers without
         * nodes get no entry.
         */
        public List<List<Node>> layers;       // 每层节点列表
        public Map<String, Node> nodeMap;     // 节点映射
        public List<Edge> edges;              // 所有边（含曼哈顿路由结果）
        public int width, height;
    }

    // ==================== 配置 ====================
    private int hSpacing = 80;    // 水平间距
    private int vSpacing = 100;   // 垂直间距
    private int paddingLeft = 60;
    private int paddingTop = 60;
    private int nodeWidth = 120;
    private int nodeHeight = 50;

    // 正交路由配置
    private int edgeMargin = 10;          // 两端水平距离小于两倍边距时直接连线
    /**
     * Has no setter; smoothCorners caps it at half of each adjacent segment.
     */
    private int minBendRadius = 5;        // 最小弯角半径 (px)
    private boolean enableSmoothCorners = false;  // 平滑折角
    private boolean enableEdgeBundling = false;   // 边捆绑
    
    // 动态间距配置
    private boolean enableDynamicSpacing = true;  // 根据边数量动态调整间距
    private int minHorizontalSpacing = 60;        // 最小水平间距
    /**
     * Upper bound for the dynamic horizontal gap, which also caps a larger value from setSpacing
     * while dynamic spacing is on.
     */
    private int maxHorizontalSpacing = 300;       // 最大水平间距
    /**
     * Extra horizontal gap per edge of the busiest node, added to half the node width.
     */
    private int spacingPerEdge = 12;              // 每条边增加的间距

    /**
     * When enabled, which is the default, execute widens the horizontal and vertical gaps from the
     * highest in- or out-degree before placing nodes.
     */
    public SugiyamaLayoutEngine setDynamicSpacing(boolean enable) { this.enableDynamicSpacing = enable; return this; }
    public SugiyamaLayoutEngine setSpacingPerEdge(int px) { this.spacingPerEdge = px; return this; }

    /**
     * Used as the fallback size for input nodes of width or height zero or less, and for every
     * row's vertical pitch and the dynamic spacing base, whatever the per-node heights.
     */
    public SugiyamaLayoutEngine setNodeSize(int w, int h) { nodeWidth = w; nodeHeight = h; return this; }
    /**
     * Base gaps within a row and between rows; with dynamic spacing on, the horizontal gap may
     * grow but is capped at maxHorizontalSpacing, so 400 becomes 300.
     */
    public SugiyamaLayoutEngine setSpacing(int h, int v) { hSpacing = h; vSpacing = v; return this; }
    public SugiyamaLayoutEngine setPadding(int left, int top) { paddingLeft = left; paddingTop = top; return this; }
    /**
     * Half the horizontal distance below which an adjacent-layer edge is one straight line; the
     * default 10 gives a 20 px threshold.
     */
    public SugiyamaLayoutEngine setEdgeMargin(int margin) { this.edgeMargin = margin; return this; }
    /**
     * Turns on smoothCorners after edge separation, adding points around each right-angle bend.
     */
    public SugiyamaLayoutEngine enableSmoothCorners(boolean enable) { this.enableSmoothCorners = enable; return this; }

    /** 获取节点宽度 */
    public int nodeWidth() { return nodeWidth; }
    /** 获取节点高度 */
    public int nodeHeight() { return nodeHeight; }
    /** 获取水平间距 */
    public int hSpacing() { return hSpacing; }
    /** 获取垂直间距 */
    public int vSpacing() { return vSpacing; }

    // ==================== 主执行 ====================
    public Result execute(List<Node> inputNodes, List<Edge> inputEdges) {
        // 1. 建立节点映射
        Map<String, Node> nodeMap = new LinkedHashMap<>();
        // Only id and size are copied; input positions, layers and orders are ignored.
        for (Node n : inputNodes) {
            Node clone = new Node();
            clone.id = n.id;
            clone.width = n.width > 0 ? n.width : nodeWidth;
            clone.height = n.height > 0 ? n.height : nodeHeight;
            nodeMap.put(clone.id, clone);
        }
        // Reached only with no input nodes: every later phase is skipped and width and height stay
        // 0, so calculateBounds always sees at least one node.
        if (nodeMap.isEmpty()) {
            Result empty = new Result();
            empty.layers = new ArrayList<>();
            empty.nodeMap = new HashMap<>();
            empty.edges = new ArrayList<>();
            return empty;
        }

        // 2. 构建入边/出边
        Map<String, List<String>> outEdges = new HashMap<>();
        Map<String, List<String>> inEdges = new HashMap<>();
        for (String id : nodeMap.keySet()) {
            outEdges.put(id, new ArrayList<>());
            inEdges.put(id, new ArrayList<>());
        }

        List<Edge> validEdges = new ArrayList<>();
        for (Edge e : inputEdges) {
            // Drops edges with an unknown endpoint and self-loops; duplicate edges are kept and
            // count twice in degrees and barycenters.
            if (nodeMap.containsKey(e.fromId) && nodeMap.containsKey(e.toId) && !e.fromId.equals(e.toId)) {
                outEdges.get(e.fromId).add(e.toId);
                inEdges.get(e.toId).add(e.fromId);
                validEdges.add(e);
            }
        }

        // 2.5 动态计算间距（根据边数量）
        int actualHSpacing = hSpacing;
        int actualVSpacing = vSpacing;
        // Example with defaults and a busiest node of degree 5: max(80, 120/2 + 5 × 12) = 120,
        // under the 300 cap; vertical becomes max(100, 100 + 2 × 5) = 110.
        if (enableDynamicSpacing) {
            // 计算最大出度与最大入度
            int maxOutDegree = 0;
            int maxInDegree = 0;
            for (String id : nodeMap.keySet()) {
                maxOutDegree = Math.max(maxOutDegree, outEdges.get(id).size());
                maxInDegree = Math.max(maxInDegree, inEdges.get(id).size());
            }
            // 根据最大边数量计算间距
            int maxDegree = Math.max(maxOutDegree, maxInDegree);
            actualHSpacing = Math.max(actualHSpacing, nodeWidth / 2 + maxDegree * spacingPerEdge);
            actualHSpacing = Math.min(actualHSpacing, maxHorizontalSpacing);
            // 垂直间距也适当增加
            if (maxDegree > 3) {
                actualVSpacing = Math.max(actualVSpacing, vSpacing + (maxDegree - 3) * 5);
            }
        }
        final int finalHSpacing = actualHSpacing;
        final int finalVSpacing = actualVSpacing;

        // 3. 分层 (拓扑排序 + 最长路径)
        Map<String, Integer> layer = new HashMap<>();
        // Working copy of in-degrees that the topological sort counts down; inEdges stays intact
        // for the sweeps.
        Map<String, Integer> inDegree = new HashMap<>();
        for (String id : nodeMap.keySet()) {
            inDegree.put(id, inEdges.get(id).size());
            layer.put(id, 0);
        }

        // Sources enter in node insertion order; the resulting topological order becomes each
        // row's starting order.
        Queue<String> queue = new LinkedList<>();
        for (String id : nodeMap.keySet()) {
            if (inDegree.get(id) == 0) {
                queue.add(id);
            }
        }

        List<String> topoOrder = new ArrayList<>();
        while (!queue.isEmpty()) {
            String id = queue.poll();
            topoOrder.add(id);
            for (String to : outEdges.get(id)) {
                // Taking the maximum over all parents, in topological order, gives each node its
                // longest-path depth: with A→B, B→C and A→C, C lands on layer 2, not 1.
                layer.put(to, Math.max(layer.get(to), layer.get(id) + 1));
                int deg = inDegree.get(to) - 1;
                inDegree.put(to, deg);
                if (deg == 0) queue.add(to);
            }
        }

        // 处理有环图：将未访问的节点加入
        for (String id : nodeMap.keySet()) {
            // Nodes on or below a cycle never reach in-degree 0 and are appended here; they keep
            // any layer a processed parent raised, else get layer 1, so their edges may point
            // sideways or upward.
            if (!topoOrder.contains(id)) {
                topoOrder.add(id);
                if (layer.get(id) == 0) layer.put(id, 1);
            }
        }

        // 按层分组
        Map<Integer, List<String>> layerMap = new TreeMap<>();
        for (String id : topoOrder) {
            int l = layer.get(id);
            layerMap.computeIfAbsent(l, k -> new ArrayList<>()).add(id);
        }

        // 设置初始 order
        for (Map.Entry<Integer, List<String>> entry : layerMap.entrySet()) {
            List<String> ids = entry.getValue();
            for (int i = 0; i < ids.size(); i++) {
                nodeMap.get(ids.get(i)).order = i;
                nodeMap.get(ids.get(i)).layer = entry.getKey();
            }
        }

        // 4. 重心法交叉最小化 (6轮)
        List<Integer> sortedLayers = new ArrayList<>(layerMap.keySet());
        // Six fixed down-and-up rounds; no crossing count stops them early.
        for (int iter = 0; iter < 6; iter++) {
            // 下行：按父节点平均位置排序
            for (int li = 1; li < sortedLayers.size(); li++) {
                int l = sortedLayers.get(li);
                List<String> ids = layerMap.get(l);
                Map<String, Double> bary = new HashMap<>();
                for (String nid : ids) {
                    List<String> parents = inEdges.get(nid);
                    if (parents.isEmpty()) {
                        bary.put(nid, (double) nodeMap.get(nid).order);
                    } else {
                        double sum = 0;
                        for (String p : parents) sum += nodeMap.get(p).order;
                        bary.put(nid, sum / parents.size());
                    }
                }
                // List.sort is stable, so equal barycenters keep the previous relative order;
                // orders are renumbered at once so the next layer reads them.
                ids.sort(Comparator.comparingDouble(bary::get));
                // 更新 order
                for (int i = 0; i < ids.size(); i++) nodeMap.get(ids.get(i)).order = i;
            }
            // 上行：按子节点平均位置排序
            for (int li = sortedLayers.size() - 2; li >= 0; li--) {
                int l = sortedLayers.get(li);
                List<String> ids = layerMap.get(l);
                Map<String, Double> bary = new HashMap<>();
                for (String nid : ids) {
                    List<String> children = outEdges.get(nid);
                    if (children.isEmpty()) {
                        bary.put(nid, (double) nodeMap.get(nid).order);
                    } else {
                        double sum = 0;
                        for (String c : children) sum += nodeMap.get(c).order;
                        bary.put(nid, sum / children.size());
                    }
                }
                ids.sort(Comparator.comparingDouble(bary::get));
                for (int i = 0; i < ids.size(); i++) nodeMap.get(ids.get(i)).order = i;
            }
        }

        // 5. 坐标分配
        int maxWidth = 0, maxY = 0;
        // First pass places each row from the left to find maxWidth, the widest row's right edge
        // plus paddingLeft: three 120 px nodes with 80 px gaps give 60 + 520 + 60 = 640.
        for (Map.Entry<Integer, List<String>> entry : layerMap.entrySet()) {
            int l = entry.getKey();
            List<String> ids = entry.getValue();
            // Row pitch uses nodeHeight, not the tallest node in the row: with defaults, layer 2
            // sits at y = 60 + 2 × 150 = 360.
            int yPos = paddingTop + l * (nodeHeight + finalVSpacing);
            int xPos = paddingLeft;
            for (String id : ids) {
                Node n = nodeMap.get(id);
                n.x = xPos;
                n.y = yPos;
                xPos += n.width + finalHSpacing;
            }
            int layerW = xPos - finalHSpacing + paddingLeft;
            if (layerW > maxWidth) maxWidth = layerW;
            int layerBottom = yPos + nodeHeight + paddingTop;
            if (layerBottom > maxY) maxY = layerBottom;
        }

        // 居中对齐
        for (int li = 0; li < sortedLayers.size(); li++) {
            int l = sortedLayers.get(li);
            List<String> ids = layerMap.get(l);
            int totalW = -finalHSpacing;
            for (String id : ids) totalW += nodeMap.get(id).width + finalHSpacing;
            int startX = paddingLeft + (maxWidth - paddingLeft * 2 - totalW) / 2;
            for (String id : ids) {
                Node n = nodeMap.get(id);
                n.x = startX;
                startX += n.width + finalHSpacing;
            }
        }

        // 6. 正交边路由 (生成曼哈顿路径)
        List<Edge> routedEdges = routeEdges(nodeMap, validEdges, layerMap);

        // 7. 收紧画布 (根据实际内容计算边界)
        Rectangle bounds = calculateBounds(nodeMap, routedEdges);

        // 8. 构建结果
        Result result = new Result();
        result.nodeMap = nodeMap;
        result.edges = routedEdges;
        result.width = bounds.width + paddingLeft * 2;
        result.height = bounds.height + paddingTop * 2;

        result.layers = new ArrayList<>();
        for (int l : sortedLayers) {
            List<Node> ln = new ArrayList<>();
            for (String id : layerMap.get(l)) ln.add(nodeMap.get(id));
            result.layers.add(ln);
        }

        return result;
    }

    // ==================== 正交边路由 ====================

    private List<Edge> routeEdges(Map<String, Node> nodeMap, List<Edge> inputEdges,
                                   Map<Integer, List<String>> layerMap) {
        List<Edge> routedEdges = new ArrayList<>();

        // 建立层级索引
        Map<Integer, List<EdgeGroup>> edgesByLayer = new HashMap<>();

        // 1. 基础路由：为每条边生成曼哈顿路径
        for (Edge e : inputEdges) {
            // Each valid edge yields a new Edge; the input edge is left untouched.
            Node from = nodeMap.get(e.fromId);
            Node to = nodeMap.get(e.toId);
            Edge edge = new Edge();
            edge.fromId = e.fromId;
            edge.toId = e.toId;
            edge.waypoints = new ArrayList<>();
            edge.route = new EdgeRoute();

            // Only a layer difference of exactly 1 takes the direct route; longer spans, and
            // same-row or upward edges left by cycles, go through routeMultiLayer.
            int fromLayer = from.layer;
            int toLayer = to.layer;

            // 确定路由方式
            if (toLayer - fromLayer == 1) {
                // 相邻层：直接正交连接
                routeAdjacentLayer(edge, from, to);
            } else {
                // 跨层：主干线 + 分支
                routeMultiLayer(edge, from, to, layerMap);
            }

            routedEdges.add(edge);

            // 记录到层级索引
            int layerKey = fromLayer;
            edgesByLayer.computeIfAbsent(layerKey, k -> new ArrayList<>()).add(
                new EdgeGroup(edge, from, to, fromLayer, toLayer));
        }

        // 2. 边冲突回避 (Edge Separation)
        resolveEdgeConflicts(routedEdges, nodeMap);

        // 3. 平滑折角 (Smooth Corners) - 可选
        if (enableSmoothCorners) {
            // Runs after separation so the inserted bend points follow the shifted lanes.
            for (Edge edge : routedEdges) {
                smoothCorners(edge, minBendRadius);
            }
        }

        return routedEdges;
    }

    /** 相邻层连接：直接正交线 */
    private void routeAdjacentLayer(Edge edge, Node from, Node to) {
        List<Point> points = edge.route.points;

        int startX = from.getCenterX();
        int startY = from.getBottomY();  // 从底部出发
        int endX = to.getCenterX();
        int endY = to.getTopY();          // 到顶部终止

        // With defaults, centers 15 px apart are joined by one line, while 40 px apart get four
        // points.
        if (Math.abs(startX - endX) < edgeMargin * 2) {
            // 两节点水平位置太近，直接连接
            points.add(new Point(startX, startY));
            points.add(new Point(endX, endY));
        } else {
            // 典型曼哈顿：下 → 横移到目标正上方 → 下
            int midY = startY + (endY - startY) / 2;
            // Example: bottom 110 to top 210 with centers 100 and 300 gives (100,110), (100,160),
            // (300,160), (300,210).
            points.add(new Point(startX, startY));
            points.add(new Point(startX, midY));      // 垂直向下到中点
            points.add(new Point(endX, midY));        // 水平到目标正上方
            points.add(new Point(endX, endY));        // 垂直到目标顶部
        }
        buildSegments(edge);
    }

    /** 跨层连接：使用主干线 */
    private void routeMultiLayer(Edge edge, Node from, Node to, Map<Integer, List<String>> layerMap) {
        // Bends, when present, sit a quarter and three quarters of the way down and the trunk
        // point halfway: with startY 110 and to.y 360 they fall at 172, 298 and 235 after integer
        // division.
        List<Point> points = edge.route.points;

        int startX = from.getCenterX();
        int startY = from.getBottomY();
        int endX = to.getCenterX();
        int endY = to.getTopY();

        // 尝试避开中间节点 (主干线偏移)
        int trunkX = startX;  // 优先使用起点X
        boolean hasConflict = checkTrunkConflict(trunkX, from.layer, to.layer, layerMap);

        if (hasConflict) {
            trunkX = findClearTrunkX(from, to, layerMap);
        }

        // 构建路径: 起点 → 偏移到主干 → 中间 → 目标上方 → 终点
        points.add(new Point(startX, startY));

        if (startX != trunkX) {
            // 从起点偏移到主干线
            int bendY = startY + (to.y - startY) / 4;
            points.add(new Point(startX, bendY));
            points.add(new Point(trunkX, bendY));
        }

        // 沿主干线向下
        points.add(new Point(trunkX, startY + (to.y - startY) / 2));

        if (endX != trunkX) {
            // 从主干线偏移到终点
            int bendY = to.y - (to.y - startY) / 4;
            points.add(new Point(trunkX, bendY));
            points.add(new Point(endX, bendY));
        }

        points.add(new Point(endX, endY));
        buildSegments(edge);
    }

    /** 检查主干线是否与中间节点冲突 */
    private boolean checkTrunkConflict(int trunkX, int fromLayer, int toLayer,
                                       Map<Integer, List<String>> layerMap) {
        for (int l = fromLayer + 1; l < toLayer; l++) {
            List<String> nodeIds = layerMap.get(l);
        }
        return false;  // 简化版：不检测相交，总是无冲突
    }

    /** 寻找无冲突的主干线位置 */
    private int findClearTrunkX(Node from, Node to, Map<Integer, List<String>> layerMap) {
        // 简化版：返回起点与终点中心的中点
        return (from.getCenterX() + to.getCenterX()) / 2;
    }

    /** 将 points 拆分为 segments */
    private void buildSegments(Edge edge) {
        // Appends without clearing, so callers that rebuild clear segments first; n points give n
        // − 1 segments.
        List<Point> points = edge.route.points;
        List<Segment> segments = edge.route.segments;

        for (int i = 0; i < points.size() - 1; i++) {
            Point p1 = points.get(i);
            Point p2 = points.get(i + 1);
            segments.add(new Segment(p1.x, p1.y, p2.x, p2.y));
        }
    }

    /** 边冲突回避：同起点多边错位 */
    private void resolveEdgeConflicts(List<Edge> edges, Map<String, Node> nodeMap) {
        // 按起点X坐标分组
        Map<Integer, List<Edge>> edgesByStartX = new HashMap<>();
        // Grouping is by exact start x, so edges from different sources whose centers share an x,
        // such as in different rows, also share a group.
        for (Edge edge : edges) {
            if (edge.route.points.isEmpty()) continue;
            int startX = edge.route.points.get(0).x;
            edgesByStartX.computeIfAbsent(startX, k -> new ArrayList<>()).add(edge);
        }

        // 对同X的边错开中间点
        for (List<Edge> edgeGroup : edgesByStartX.values()) {
            if (edgeGroup.size() <= 1) continue;

            // Offsets are spaced 8 px and centered on zero: three edges get −8, 0, 8 and two get
            // −4, 4; group order follows the edge list order.
            int total = edgeGroup.size();
            int offsetStep = 8;  // 每条 lane 间距
            int startOffset = -(total - 1) * offsetStep / 2;

            for (int i = 0; i < total; i++) {
                Edge edge = edgeGroup.get(i);
                int offset = startOffset + i * offsetStep;
                
                applyOffset(edge, offset);
            }
        }
    }

    /** 应用X偏移到路径的中间点 */
    private void applyOffset(Edge edge, int offset) {
        // Zero leaves the edge untouched.
        if (offset == 0) return;
        
        // 统一偏移所有中间点（起点和终点除外）
        for (Point p : edge.route.points) {
            // Compares by identity, so only the first and last point objects are skipped and every
            // inner point moves.
            if (p != edge.route.points.get(0) && 
                p != edge.route.points.get(edge.route.points.size() - 1)) {
                p.x += offset;
            }
        }
        // Two jogs keep the end segments orthogonal: one at the first bend's height leads from the
        // start into the lane, one at the last bend's height leads from the lane back to the end.
        List<Point> points = edge.route.points;
        // Example: a shift of 8 turns (100,110), (100,160), (300,160), (300,210) into (100,110),
        // (100,160), (108,160), (308,160), (300,160), (300,210); two-point routes skip this.
        if (points.size() > 2) {
            points.add(1, new Point(points.get(0).x, points.get(1).y));
            points.add(points.size() - 1, new Point(points.get(points.size() - 1).x, points.get(points.size() - 2).y));
        }
        // 重新构建线段
        edge.route.segments.clear();
        buildSegments(edge);
    }

    /** 平滑折角 - 在90°转折处插入近似点 */
    private void smoothCorners(Edge edge, int radius) {
        List<Point> originalPoints = edge.route.points;
        // Fewer than three points means no inner corner.
        if (originalPoints.size() < 3) return;

        List<Point> smoothed = new ArrayList<>();
        smoothed.add(originalPoints.get(0));

        // Neighbours come from the original list, so points added for one corner do not affect the
        // next.
        for (int i = 1; i < originalPoints.size() - 1; i++) {
            Point prev = originalPoints.get(i - 1);
            Point curr = originalPoints.get(i);
            Point next = originalPoints.get(i + 1);

            // 检测90°转折
            if ((prev.x == curr.x && curr.y == next.y) || 
                (prev.y == curr.y && curr.x == next.x)) {
                // At a bend between distinct points one of each pair is zero, so the absolute sums
                // below are segment lengths.
                int dx1 = curr.x - prev.x;
                int dy1 = curr.y - prev.y;
                int dx2 = next.x - curr.x;
                int dy2 = next.y - curr.y;

                // 计算折角附近的点
                int len1 = Math.abs(dx1 + dy1);
                int len2 = Math.abs(dx2 + dy2);
                // Capping at half a segment keeps the points of two bends on one segment from
                // crossing: a 6 px segment with radius 5 uses 3.
                int r1 = Math.min(radius, len1 / 2);
                int r2 = Math.min(radius, len2 / 2);

                // The bend gets a point r1 before the corner on the incoming segment and one r2
                // after it on the outgoing segment, with the corner between them.
                if (dx1 != 0) {  // 水平→垂直
                    // Example: a horizontal run to a corner at (300,160) turning down adds
                    // (295,160), (300,160), (300,165) with radius 5.
                    int cornerX = curr.x - (dx1 > 0 ? r1 : -r1);
                    int cornerY = curr.y + (dy2 > 0 ? r2 : -r2);
                    smoothed.add(new Point(cornerX, curr.y));
                    smoothed.add(new Point(curr.x, curr.y));
                    smoothed.add(new Point(curr.x, cornerY));
                } else {  // 垂直→水平
                    // Example: coming down to a corner at (100,160) and turning right adds
                    // (100,155), (100,160), (105,160) with radius 5.
                    int cornerX = curr.x + (dx2 > 0 ? r2 : -r2);
                    int cornerY = curr.y - (dy1 > 0 ? r1 : -r1);
                    smoothed.add(new Point(curr.x, cornerY));
                    smoothed.add(new Point(curr.x, curr.y));
                    smoothed.add(new Point(cornerX, curr.y));
                }
            } else {
                // Points that are not right-angle bends pass through unchanged.
                smoothed.add(curr);
            }
        }

        smoothed.add(originalPoints.get(originalPoints.size() - 1));
        // The added points lie on the existing segments, so the outline keeps its shape; the list
        // is replaced and segments are rebuilt with short pieces around each bend.
        edge.route.points = smoothed;
        edge.route.segments.clear();
        buildSegments(edge);  // 重新构建线段
    }

    // ==================== 辅助类 ====================

    private static class EdgeGroup {
        Edge edge;
        Node from, to;
        int fromLayer, toLayer;
        EdgeGroup(Edge edge, Node from, Node to, int fromLayer, int toLayer) {
            this.edge = edge; this.from = from; this.to = to;
            this.fromLayer = fromLayer; this.toLayer = toLayer;
        }
    }

    private static class Rectangle {
        int x, y, width, height;
        Rectangle(int x, int y, int width, int height) {
            this.x = x; this.y = y; this.width = width; this.height = height;
        }
    }

    /** 计算实际内容边界 (收紧画布) */
    private Rectangle calculateBounds(Map<String, Node> nodeMap, List<Edge> edges) {
        // Start at the extreme ints so the first node sets every bound.
        int minX = Integer.MAX_VALUE, minY = Integer.MAX_VALUE;
        int maxX = Integer.MIN_VALUE, maxY = Integer.MIN_VALUE;

        // 节点边界
        for (Node n : nodeMap.values()) {
            minX = Math.min(minX, n.x);
            minY = Math.min(minY, n.y);
            maxX = Math.max(maxX, n.x + n.width);
            maxY = Math.max(maxY, n.y + n.height);
        }

        // 边路由边界
        for (Edge edge : edges) {
            for (Point p : edge.route.points) {
                minX = Math.min(minX, p.x);
                minY = Math.min(minY, p.y);
                maxX = Math.max(maxX, p.x);
                maxY = Math.max(maxY, p.y);
            }
        }

        // The content box grown by the padding on every side: x and y move back by it, width and
        // height grow by twice it.
        return new Rectangle(minX - paddingLeft, minY - paddingTop,
            maxX - minX + paddingLeft * 2, maxY - minY + paddingTop * 2);
    }
}
