package com.github.zenbetro.qtcraft_api.core.widget;

import com.github.zenbetro.qtcraft_api.core.QApplication;
import com.github.zenbetro.qtcraft_api.core.QObject;
import com.github.zenbetro.qtcraft_api.core.QSizePolicy;
import com.github.zenbetro.qtcraft_api.core.animation.QAnimationManager;
import com.github.zenbetro.qtcraft_api.core.animation.QColorAnimation;
import com.github.zenbetro.qtcraft_api.core.animation.QVariantAnimation;
import com.github.zenbetro.qtcraft_api.core.effect.QGraphicsDropShadowEffect;
import com.github.zenbetro.qtcraft_api.core.effect.QGraphicsEffect;
import com.github.zenbetro.qtcraft_api.core.effect.QGraphicsOpacityEffect;
import com.github.zenbetro.qtcraft_api.core.events.QDragEnterEvent;
import com.github.zenbetro.qtcraft_api.core.events.QDragMoveEvent;
import com.github.zenbetro.qtcraft_api.core.events.QDropEvent;
import com.github.zenbetro.qtcraft_api.core.events.QEvent;
import com.github.zenbetro.qtcraft_api.core.events.QFocusEvent;
import com.github.zenbetro.qtcraft_api.core.events.QKeyEvent;
import com.github.zenbetro.qtcraft_api.core.events.QMouseEvent;
import com.github.zenbetro.qtcraft_api.core.events.QPaintEvent;
import com.github.zenbetro.qtcraft_api.core.events.QResizeEvent;
import com.github.zenbetro.qtcraft_api.core.events.QWheelEvent;
import com.github.zenbetro.qtcraft_api.core.geometry.QPoint;
import com.github.zenbetro.qtcraft_api.core.geometry.QRect;
import com.github.zenbetro.qtcraft_api.core.geometry.QSize;
import com.github.zenbetro.qtcraft_api.core.layouts.QLayout;
import com.github.zenbetro.qtcraft_api.core.painting.QColor;
import com.github.zenbetro.qtcraft_api.core.painting.QPainter;
import com.github.zenbetro.qtcraft_api.core.property.QProperty;
import com.github.zenbetro.qtcraft_api.core.signal_slot.SignalSlotUtil;
import com.github.zenbetro.qtcraft_api.core.style.QssStyleSheet;
import com.github.zenbetro.qtcraft_api.core.style.QssTransition;
import com.github.zenbetro.qtcraft_api.util.WidgetTooltip;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import net.minecraft.client.Minecraft;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.neoforged.fml.loading.FMLEnvironment;

/**
 * Qt 风格的绘制基类。
 *
 * <h3>几何:</h3>
 * <ul>
 *   <li>{@link #pos()} — 相对于父 Widget 的位置</li>
 *   <li>{@link #size()} — 宽×高</li>
 *   <li>{@link #geometry()} — pos + size 的组合</li>
 *   <li>{@link #rect()} — 原点在 Widget 自身坐标的矩形 (0,0,width,height)</li>
 *   <li>坐标系原点在左上角, x 向右增长, y 向下增长</li>
 * </ul>
 *
 * <h3>树结构 (继承 QObject):</h3>
 * <pre>
 * QWidget root  ← 根 Widget, 继承 QObject
 *   ├── console  ← 输出区 QWidget
 *   └── input    ← 输入区 QWidget
 * </pre>
 *
 * <h3>布局系统:</h3>
 * <p>QWidget 内置了布局，拥有一个 {@code QLayout layout} 字段。
 * 可以通过 {@code setLayout(QLayout)} 设置布局，设置后：
 * <ul>
 *   <li>当 Widget 自身大小改变时（Resize 事件），触发 {@code updateLayout()}。</li>
 *   <li>每当这个 Widget 的子节点 Widget 大小有变化时，通过
 *       {@code onChildResized} 触发 {@code updateLayout()}。</li>
 * </ul>
 *
 * <h3>坐标变换:</h3>
 * <pre>
 * screen = root.pos + child.pos + localPoint
 * </pre>
 */
public class QWidget extends QObject {

    // ==================== 聚焦策略 ====================

    /**
     * 聚焦策略，控制控件接收键盘焦点的能力。
     */
    public enum FocusPolicy {
        NoFocus,      // 不接收焦点
        TabFocus,     // 仅 Tab 导航
        ClickFocus,   // 需要点击
        StrongFocus,  // 点击 + Tab
        WheelFocus    // Tab + 滚轮
    }

    // ==================== 几何 ====================

    private int x, y;
    private int width, height;

    // ==================== 动画变换 ====================
    // setX/setY/setWidth/setHeight 使动画可直接驱动位置属性。
    // move/resize/setGeometry 为语义化的组合操作。

    // ==================== 约束 ====================

    private QSize minimumSize = new QSize(0, 0);
    private QSize maximumSize = new QSize(Integer.MAX_VALUE, Integer.MAX_VALUE);
    private QSizePolicy sizePolicy = QSizePolicy.preferred();

    // ==================== 状态 ====================

    private boolean visible = true;
    private boolean enabled = true;
    private boolean focused;  ///< 本控件是否拥有焦点
    private boolean hovered;  ///< 鼠标是否在控件内（内部管理 MouseEnter/MouseLeave）
    private boolean mouseTracking;  ///< 是否在无按钮按下时也分发 MouseMove（默认 false）
    private boolean dirty = true;    ///< 是否需要重绘，初始为 true 确保首次绘制

    // ==================== 拖拽 ====================

    private boolean acceptDrops = false;  ///< 是否接受拖放事件（默认 false）
    private FocusPolicy focusPolicy = FocusPolicy.NoFocus;  ///< 聚焦策略（默认 NoFocus）

    // ==================== 光标 / 提示 ====================

    private QCursor cursor;
    private WidgetTooltip tooltip;

    // ==================== 布局 ====================

    private QLayout layout;

    // ==================== 图形效果 ====================

    /// 所有图形效果按注册顺序排列，后者在前者之上叠加。
    private final List<QGraphicsEffect> graphicsEffects = new ArrayList<>();

    /// 由 QSS opacity 属性自动创建/管理的透明度效果
    private QGraphicsEffect qssOpacityEffect;
    /// 由 QSS box-shadow 属性自动创建/管理的阴影效果
    private QGraphicsEffect qssShadowEffect;

    /**
     * 设置图形效果（替换所有已有效果）。
     *
     * @param effect 图形效果，为 {@code null} 时清除所有效果
     */
    public void setGraphicsEffect(QGraphicsEffect effect) {
        graphicsEffects.clear();
        if (effect != null) graphicsEffects.add(effect);
    }

    /**
     * 追加一个图形效果（叠加在已有效果之上）。
     *
     * @param effect 图形效果，{@code null} 时忽略
     */
    public void addGraphicsEffect(QGraphicsEffect effect) {
        if (effect != null) graphicsEffects.add(effect);
    }

    /**
     * 获取所有图形效果（内部列表本身）。
     *
     * @return 效果列表
     */
    public List<QGraphicsEffect> graphicsEffects() {
        return graphicsEffects;
    }

    /**
     * 获取最后一个图形效果（向后兼容）。
     *
     * @return 图形效果，无则 {@code null}
     * @deprecated 请使用 {@link #graphicsEffects()} 获取全部效果
     */
    @Deprecated
    public QGraphicsEffect graphicsEffect() {
        return graphicsEffects.isEmpty() ? null : graphicsEffects.get(graphicsEffects.size() - 1);
    }

    /**
     * 将 QSS opacity 值应用为图形效果。
     * <ul>
     *   <li>{@code opacity >= 1.0} → 移除透明度效果</li>
     *   <li>{@code opacity < 1.0} → 创建/更新 {@link QGraphicsOpacityEffect}</li>
     * </ul>
     *
     * @param opacity 透明度原始值 [0, 1]
     */
    private void updateQssOpacityEffect(float opacity) {
        // Opacity of 1 or more drops the QSS-managed effect and keeps any effect added through the
        // public setters.
        if (opacity >= 1.0F) {
            if (qssOpacityEffect != null) {
                graphicsEffects.remove(qssOpacityEffect);
                qssOpacityEffect = null;
            }
        } else if (qssOpacityEffect instanceof QGraphicsOpacityEffect op) {
            op.setOpacity(opacity);
        } else {
            if (qssOpacityEffect != null) graphicsEffects.remove(qssOpacityEffect);
            qssOpacityEffect = new QGraphicsOpacityEffect(opacity);
            // Appended last, so it stacks above every effect registered earlier. Effects added
            // afterwards go above it.
            graphicsEffects.add(qssOpacityEffect);
        }
    }

    /**
     * 将 QSS box-shadow 值应用为图形效果。
     *
     * @param color 阴影颜色 (null = 移除阴影)
     * @param blur  模糊半径
     */
    private void updateQssShadowEffect(QColor color, int blur) {
        if (color == null) {
            if (qssShadowEffect != null) {
                graphicsEffects.remove(qssShadowEffect);
                qssShadowEffect = null;
            }
        } else if (qssShadowEffect instanceof QGraphicsDropShadowEffect sh) {
            sh.setColor(color);
            sh.setBlurRadius(blur);
        } else {
            if (qssShadowEffect != null) graphicsEffects.remove(qssShadowEffect);
            var sh = new QGraphicsDropShadowEffect();
            sh.setColor(color);
            sh.setBlurRadius(blur);
            qssShadowEffect = sh;
            // Appended last, so it stacks above every effect registered earlier. Effects added
            // afterwards go above it.
            graphicsEffects.add(qssShadowEffect);
        }
    }

    // ==================== 访问器 - Qt 下划线风格 ====================

    /** 相对父 Widget 的 x 坐标。 */
    public int x() { return x; }

    /** 相对父 Widget 的 y 坐标。 */
    public int y() { return y; }

    /** 宽度。 */
    public int width() { return width; }

    /** 高度。 */
    public int height() { return height; }

    /** 相对父 Widget 的位置。 */
    public QPoint pos() { return new QPoint(x, y); }

    /** 宽高尺寸。 */
    public QSize size() { return new QSize(width, height); }

    /** 原点在自身坐标的矩形 (0,0,width,height)。 */
    public QRect rect() { return new QRect(0, 0, width, height); }

    /** 相对父 Widget 的几何矩形。 */
    public QRect geometry() { return new QRect(x, y, width, height); }

    // ==================== 动画变换属性 ====================

    /** 设置 x 坐标。变化时自动标记脏区域。 */
    public void setX(int x) {
        if (this.x == x) return;
        this.x = x;
        positionChanged();
    }

    /** 设置 y 坐标。变化时自动标记脏区域。 */
    public void setY(int y) {
        if (this.y == y) return;
        this.y = y;
        positionChanged();
    }

    /** 设置宽度。调用 {@link #resize(int, int)} 进行约束检查。 */
    public void setWidth(int width) { resize(width, height); }

    /** 设置高度。调用 {@link #resize(int, int)} 进行约束检查。 */
    public void setHeight(int height) { resize(width, height); }

    // ==================== 组合几何操作 ====================

    /** 移动到绝对位置。同时改变 x 和 y，位置变化时标记一次脏区域。 */
    public void move(int x, int y) {
        if (this.x == x && this.y == y) return;
        this.x = x;
        this.y = y;
        positionChanged();
    }

    /** 移动到绝对位置。 */
    public void move(QPoint pos) { move(pos.x(), pos.y()); }

    /** 调整宽高。 */
    public void resize(QSize size) { resize(size.width(), size.height()); }

    /**
     * 调整宽高（语义化的组合操作）。
     *
     * <p>自动通过 {@link #clampWidth}/{@link #clampHeight} 约束到
     * [minimumSize, maximumSize] 范围内。</p>
     *
     * <p>宽高变化时标记脏区域，通知父控件并派发 Resize 事件。</p>
     */
    public void resize(int w, int h) {
        int clampedW = clampWidth(w);
        int clampedH = clampHeight(h);
        // The comparison uses the clamped size. With a minimum width of 50 and a current width of
        // 50, resize(10, h) changes nothing and sends no event.
        if (this.width == clampedW && this.height == clampedH) return;
        QSize oldSize = size();
        this.width = clampedW;
        this.height = clampedH;
        markDirty();
        // 通知父控件布局
        QWidget parent = widgetParent();
        // The parent's layout runs before this widget's own Resize event. The parent may therefore
        // resize this widget again before resizeEvent sees the first change.
        if (parent != null) parent.onChildResized(this);
        // 发送 Resize 事件
        QResizeEvent event = new QResizeEvent(oldSize, size());
        event(event);
    }

    /**
     * 一次性设置几何矩形（语义化的组合操作）。
     *
     * <p>同时设置 x, y, width, height，并标记脏区域。</p>
     */
    public void setGeometry(int x, int y, int w, int h) {
        // Position is assigned without clamping. Only width and height pass through the min/max
        // limits.
        boolean posChanged = (this.x != x) || (this.y != y);
        this.x = x;
        this.y = y;
        int clampedW = clampWidth(w);
        int clampedH = clampHeight(h);
        // Unlike resize, this path does not call the parent's onChildResized.
        if (this.width != clampedW || this.height != clampedH) {
            QSize oldSize = size();
            this.width = clampedW;
            this.height = clampedH;
            QResizeEvent event = new QResizeEvent(oldSize, size());
            event(event);
        }
        if (posChanged) positionChanged();
        // The widget is marked dirty even when nothing changed.
        markDirty();
    }

    /** 一次性设置几何矩形。 */
    public void setGeometry(QRect rect) { setGeometry(rect.x(), rect.y(), rect.width(), rect.height()); }

    // ==================== 约束 / 尺寸策略 ====================

    /**
     * 设置最小尺寸。调整当前宽高以满足新约束。
     */
    public void setMinimumSize(int w, int h) {
        minimumSize = new QSize(w, h);
        // Re-running resize with the current size re-clamps it against the new minimum. The
        // minimum is not checked against the maximum.
        if (width < w || height < h) resize(width, height);
    }

    /**
     * 设置最大尺寸。调整当前宽高以满足新约束。
     */
    public void setMaximumSize(int w, int h) {
        maximumSize = new QSize(w, h);
        if (width > w || height > h) resize(width, height);
    }

    /**
     * 锁定最小和最大为同一值（固定尺寸）。
     * 尺寸未变时也派发 Resize 事件。
     */
    public void setFixedSize(int w, int h) {
        setMinimumSize(w, h);
        setMaximumSize(w, h);
        // Both setters above have already clamped the size to (w, h) where needed. The Resize
        // event sent here carries equal old and new sizes, and the parent is not notified.
        if (width == w && height == h) {
            // 尺寸未变，但仍需派发 resize 事件确保同步
            QSize oldSize = size();
            QResizeEvent event = new QResizeEvent(oldSize, size());
            event(event);
        } else {
            resize(w, h);
        }
    }

    /** 仅锁定宽度，保持最小/最大高度不变。 */
    public void setFixedWidth(int w) {
        setMinimumSize(w, minimumSize.height());
        setMaximumSize(w, maximumSize.height());
        if (width != w) resize(w, height);
    }

    /** 仅锁定高度，保持最小/最大宽度不变。 */
    public void setFixedHeight(int h) {
        setMinimumSize(minimumSize.width(), h);
        setMaximumSize(maximumSize.width(), h);
        if (height != h) resize(width, h);
    }

    /** 最小尺寸。 */
    public QSize minimumSize() { return minimumSize; }

    /** 最大尺寸。 */
    public QSize maximumSize() { return maximumSize; }

    /** 当前尺寸策略。 */
    public QSizePolicy sizePolicy() { return sizePolicy; }

    /**
     * 设置尺寸策略，并通知父控件重新布局。
     */
    public void setSizePolicy(QSizePolicy policy) {
        this.sizePolicy = policy;
        if (widgetParent() != null) widgetParent().onChildResized(this);
    }

    /**
     * 返回 Widget 的理想尺寸。
     *
     * <p>默认实现委托给 {@link #layout()} 的 {@code sizeHint()}，
     * 若未设置布局则返回 {@code (20, 20)}。子类可重写以提供自定义默认值。</p>
     */
    public QSize sizeHint() {
        // A null layout hint falls back to 20x20. The result is clamped like
        // clampWidth/clampHeight, so the minimum wins if it exceeds the maximum.
        QSize hint;
        if (layout != null) {
            QSize layoutHint = layout.sizeHint();
            hint = layoutHint != null ? layoutHint : new QSize(20, 20);
        } else {
            hint = new QSize(20, 20);
        }
        // 约束到 min/max
        return new QSize(
                Math.max(minimumSize.width(), Math.min(maximumSize.width(), hint.width())),
                Math.max(minimumSize.height(), Math.min(maximumSize.height(), hint.height()))
        );
    }

    /**
     * 返回 Widget 的最小理想尺寸。
     *
     * <p>默认返回 {@code (0, 0)}，子类可重写。</p>
     */
    public QSize minimumSizeHint() {
        return new QSize(0, 0);
    }

    // ==================== 内部约束方法 ====================

    /** 约束宽度到 [minimumSize.width, maximumSize.width] 范围内。 */
    private int clampWidth(int w) {
        // If the minimum exceeds the maximum, the outer max wins and the result is the minimum.
        // Example: min 80, max 50, w 60 gives 80.
        return Math.max(minimumSize.width(), Math.min(maximumSize.width(), w));
    }

    /** 约束高度到 [minimumSize.height, maximumSize.height] 范围内。 */
    private int clampHeight(int h) {
        return Math.max(minimumSize.height(), Math.min(maximumSize.height(), h));
    }

    // ==================== 内部通知方法 ====================

    /** 位置变化时标记脏区域。 */
    private void positionChanged() {
        markDirty();
    }

    // ==================== 状态 ====================

    public boolean isVisible() { return visible; }

    /**
     * 判断本控件在从指定祖先向下到自身的整条路径上是否均可见。
     *
     * <p>从本控件向 {@code ancestor} 逐级检查可见性，
     * 任一环节不可见或未到达 {@code ancestor} 则返回 {@code false}。</p>
     *
     * @param ancestor 祖先 Widget
     * @return 整条路径均可见
     */
    public boolean isVisibleTo(QWidget ancestor) {
        // Only visible flags are checked, the ancestor's own flag included. If the ancestor is not
        // on the parent chain, the answer is false.
        if (!visible) return false;
        if (ancestor == this) return true;
        QWidget parent = widgetParent();
        if (parent == null) return false;
        return parent.isVisibleTo(ancestor);
    }

    public void setVisible(boolean visible) {
        if (this.visible == visible) return;
        this.visible = visible;
        // 构造 Show/Hide 事件（遵循 Qt 模型）
        if (visible) {
            // Show/Hide is delivered after the flag changes, so handlers already see the new
            // value.
            event(new QEvent(QEvent.Type.Show));
        } else {
            event(new QEvent(QEvent.Type.Hide));
        }
        markDirty();
        // 可见性变化时触发父 QWidget 的 layout 更新
        if (parent() instanceof QWidget pw) {
            // Only the direct QObject parent is relaid. If that parent is not a QWidget, no layout
            // updates.
            pw.updateLayout();
        }
    }

    public void show() { setVisible(true); }

    public void hide() { setVisible(false); }

    public boolean isEnabled() { return enabled; }

    /**
     * 设置启用状态。禁用后控件不响应鼠标事件——状态传播到所有子控件，
     * 重新启用后子控件同样被启用。
     */
    public void setEnabled(boolean enabled) {
        // If this flag already matches, children are not visited, even when some of them differ.
        if (this.enabled == enabled) return;
        this.enabled = enabled;
        markDirty();
        // 传播到所有子控件
        for (QObject obj : children()) {
            // Every descendant is forced to the same value. Re-enabling a parent also re-enables
            // children that were disabled on their own.
            if (obj instanceof QWidget w) {
                w.setEnabled(enabled);
            }
        }
    }

    /**
     * 绑定 QProperty 到 enabled 状态。
     * 属性值变化时自动更新控件启用状态。
     *
     * @param prop 绑定的属性
     * @return this（链式调用）
     */
    public QWidget bindEnabled(QProperty<Boolean> prop) {
        // The property is synced once now, and then kept in sync on every change.
        setEnabled(prop.get());
        prop.onChange(this::setEnabled);
        return this;
    }

    /**
     * 返回鼠标是否在本控件内（内部由 hoverEnter/hoverLeave 事件管理）。
     */
    public boolean isHovered() { return hovered; }

    /**
     * 返回 mouse tracking 是否启用。
     * 启用后，即使无按钮按下，也分发 MouseMove 事件。
     */
    public boolean hasMouseTracking() { return mouseTracking; }

    /**
     * 设置 mouse tracking。默认 false。
     */
    public void setMouseTracking(boolean enable) { this.mouseTracking = enable; }

    /** 返回聚焦策略。 */
    public FocusPolicy focusPolicy() { return focusPolicy; }

    /** 设置聚焦策略。 */
    public void setFocusPolicy(FocusPolicy policy) { this.focusPolicy = policy; }

    /** 返回是否接受拖放事件。 */
    public boolean acceptDrops() { return acceptDrops; }

    /** 设置是否接受拖放事件。 */
    public void setAcceptDrops(boolean accept) { this.acceptDrops = accept; }

    // ==================== 树结构 ====================

    /**
     * 设置父 QObject。若新父 QWidget 不可用，本控件自动禁用。
     */
    @Override
    public void setParent(QObject newParent) {
        super.setParent(newParent);
        // 父控件不可用时，子控件自动禁用
        if (newParent instanceof QWidget pw && !pw.isEnabled()) {
            // Reparenting only ever disables. Moving under an enabled parent leaves the current
            // state as it is.
            setEnabled(false);
        }
    }

    /** 获取最近的父 QWidget（沿 QObject 链向上查找）。 */
    public QWidget widgetParent() {
        // Non-widget QObjects between widgets are skipped. The result is null when no widget
        // ancestor exists.
        QObject p = parent();
        while (p != null && !(p instanceof QWidget)) p = p.parent();
        return (QWidget) p;
    }

    /** 所有子 QWidget（按添加顺序迭代）。 */
    public List<QWidget> widgetChildren() {
        List<QWidget> result = new ArrayList<>();
        for (QObject child : children()) {
            if (child instanceof QWidget w) result.add(w);
        }
        return result;
    }

    /** 添加子 QWidget。 */
    public void addWidget(QWidget child) { child.setParent(this); }

    /** 移除子 QWidget。 */
    public void removeWidget(QWidget child) { child.setParent(null); }

    /** 将自身提升到兄弟列表末尾（最后绘制 = 最上方）。 */
    public void raise() {
        QWidget parent = widgetParent();
        if (parent == null) return;
        List<QObject> siblings = parent.childrenInternal();
        int idx = siblings.indexOf(this);
        // A widget missing from the list, or already last, is left as is.
        if (idx < 0 || idx == siblings.size() - 1) return;
        siblings.remove(idx);
        siblings.add(this);
        parent.markDirty();
    }

    /** 将自身下移到兄弟列表开头（最先绘制 = 最下方）。 */
    public void lower() {
        QWidget parent = widgetParent();
        if (parent == null) return;
        List<QObject> siblings = parent.childrenInternal();
        int idx = siblings.indexOf(this);
        // A widget missing from the list, or already first, is left as is.
        if (idx <= 0) return;
        siblings.remove(idx);
        siblings.add(0, this);
        parent.markDirty();
    }

    // ==================== 布局 ====================

    /**
     * 设置布局管理器。旧布局会被置为失效，新布局立即按内容区域排列一次。
     *
     * @param layout 布局管理器
     */
    public void setLayout(QLayout layout) {
        if (this.layout != null) {
            this.layout.invalidate();
        }
        this.layout = layout;
        if (layout != null) {
            layout.setParentWidget(this);
            // The layout is arranged immediately with the current contents rectangle. For a widget
            // still at 0x0 that means a zero-sized arrangement until the next Resize.
            layout.arrange(contentsRect());
        }
    }

    /**
     * 获取当前的布局管理器。
     *
     * @return 布局，若未设置则返回 {@code null}
     */
    public QLayout layout() {
        return layout;
    }

    /**
     * 手动触发一次布局更新。
     *
     * <p>在修改子控件属性后需要通知布局重新排列时调用此方法。</p>
     */
    public void updateLayout() {
        if (layout != null) {
            layout.arrange(contentsRect());
        }
    }

    /**
     * 当子控件的尺寸发生变化时被触发。
     *
     * <p>默认调用 {@code updateLayout()} 重排子控件，子类可重写。</p>
     *
     * @param child 尺寸发生变化的子控件
     */
    public void onChildResized(QWidget child) {
        updateLayout();
    }

    /**
     * 返回内容区域（可用于放置子控件的区域）。
     *
     * <p>默认返回 {@code rect()}（即 (0,0,width,height)）。
     * 子类可重写以排除边框、内边距等区域。</p>
     *
     * @return 内容矩形，坐标相对于 Widget 左上角
     */
    protected QRect contentsRect() {
        return rect();
    }

    // ==================== 聚焦 ====================

    /** 当前拥有焦点的 QWidget（静态，全局唯一）。 */
    private static QWidget focusOwner;

    /** 当前鼠标独占捕获的 QWidget（静态，全局唯一）。 */
    private static QWidget mouseGrabber;

    /**
     * 返回全局焦点 Widget。
     *
     * @return 当前拥有焦点的控件，无则 {@code null}
     */
    public static QWidget focusWidget() {
        return focusOwner;
    }

    /** 本控件是否拥有焦点。 */
    public boolean hasFocus() {
        return this == focusOwner;
    }

    /**
     * 将本控件设为焦点控件。
     * 要求本 Widget 拥有可见的父 QWidget。
     */
    public void setFocus() {
        QWidget parent = widgetParent();
        // A widget with no widget parent never takes focus. Only the parent's own visible flag is
        // checked, not the rest of the chain or this widget.
        if (parent == null || !parent.isVisible()) return;
        // The old owner's flag is cleared and its Lost event is sent before this widget gets
        // Gained. Calling this on the current owner sends Gained again.
        if (focusOwner != null && focusOwner != this) {
            focusOwner.focused = false;
            focusOwner.event(new QFocusEvent(QFocusEvent.FocusType.Lost));
        }
        focusOwner = this;
        focused = true;
        event(new QFocusEvent(QFocusEvent.FocusType.Gained));
    }

    /**
     * 释放焦点，将全局焦点置为 {@code null}。
     * 若本控件无焦点则不操作。
     */
    public void clearFocus() {
        // This reads the instance flag, while hasFocus() reads the static owner. clearFocusOwner
        // can leave the flag set after another widget took focus, so only this widget's own
        // ownership is cleared.
        if (!focused) return;
        if (focusOwner == this) focusOwner = null;
        focused = false;
        event(new QFocusEvent(QFocusEvent.FocusType.Lost));
    }

    /**
     * 清除全局焦点（不通知旧控件）。
     */
    public static void clearFocusOwner() {
        // The previous owner gets no event, and its focused flag is left as it was.
        focusOwner = null;
    }

    // ==================== 坐标映射 ====================

    /**
     * 将 Widget 局部坐标映射到屏幕（GUI 缩放）像素坐标。
     * 沿 Widget 链累积坐标偏移到顶层 parent。
     */
    public QPoint mapToGlobal(QPoint pos) {
        QPoint result = pos;
        // The loop includes the top-level widget's own x and y. A root at (5,5) with a child at
        // (10,0) maps child point (1,1) to (16,6).
        for (QWidget w = this; w != null; w = w.widgetParent()) {
            result = result.translated(w.x(), w.y());
        }
        return result;
    }

    /**
     * 将屏幕（GUI 缩放）像素坐标映射到 Widget 局部坐标。
     */
    public QPoint mapFromGlobal(QPoint pos) {
        QPoint result = pos;
        for (QWidget w = this; w != null; w = w.widgetParent()) {
            result = result.translated(-w.x(), -w.y());
        }
        return result;
    }

    /**
     * 将本控件的一个局部坐标映射到另一 Widget 的局部坐标。
     * 通过 Screen 坐标中转：this.local → screen → other.local。
     */
    public QPoint mapTo(QWidget other, QPoint pos) {
        return other.mapFromGlobal(mapToGlobal(pos));
    }

    /**
     * 将另一 Widget 的局部坐标映射到本控件的局部坐标。
     * 通过 Screen 坐标中转：other.local → screen → this.local。
     */
    public QPoint mapFrom(QWidget other, QPoint pos) {
        return mapFromGlobal(other.mapToGlobal(pos));
    }

    // ==================== 事件分发 ====================

    /**
     * 构建从顶层祖先到本 Widget 的链（含两端）。
     * 按从父到子顺序排列（chain.get(0) 是最顶层）。
     */
    public List<QWidget> ancestorChain() {
        List<QWidget> chain = new ArrayList<>();
        for (QWidget w = this; w != null; w = w.widgetParent()) {
            chain.add(0, w);
        }
        return chain;
    }

    /**
     * 检查自身的任意 ancestor QObject 是否被禁用（不检查自身）。
     */
    public boolean hasDisabledAncestor() {
        for (QObject p = parent(); p != null; p = p.parent()) {
            if (p instanceof QWidget w && !w.isEnabled()) return true;
        }
        return false;
    }

    /**
     * 将事件分发到 target Widget 及其 ancestor。
     *
     * <p>非滚轮事件先自顶向下发给 target 之前的各祖先（坐标转译后的副本），
     * 任一祖先接受则停止；随后发给 target 本身；target 未接受时再自下而上
     * 逐级发给祖先，祖先返回 true 则停止。滚轮事件跳过自顶向下阶段。</p>
     *
     * <p>target 为 null 时调用自身的 notifyEvent。</p>
     *
     * @param event  待分发的事件
     * @param target 目标 Widget，null 表示自身
     * @return true 表示事件被接受
     */
    public boolean dispatchEvent(QEvent event, QWidget target) {
        // With no target, only this widget is notified, with the original event and no coordinate
        // change.
        if (target == null) return notifyEvent(event);
        List<QWidget> chain = target.ancestorChain();

        // ---- 非滚轮事件：先自顶向下发给祖先 ----
        if (!(event instanceof QWheelEvent)) {
            // Capture phase. Ancestors see a coordinate-translated copy from the root downward,
            // before the target. The first one that accepts ends dispatch. Wheel events skip this
            // phase.
            for (QWidget w : chain) {
                if (w == target) break;
                // The copy is null for event types that cloneWithLocalCoords does not handle, such
                // as focus or drag. Those types reach only the target.
                QEvent copy = cloneWithLocalCoords(event, target, w);
                if (copy != null && w.notifyEvent(copy)) return true;
            }
        }

        // ---- 发给 target 自身 ----
        if (target.notifyEvent(event)) return true;

        // ---- 从 target 往上遍历 ancestor ----
        for (int i = chain.size() - 1; i >= 0; i--) {
            // Bubble phase, from the target's parent up to the root. An ancestor that declined in
            // the capture pass gets a second, fresh copy here.
            QWidget w = chain.get(i);
            if (w == target) continue;  // 已处理
            QEvent copy = cloneWithLocalCoords(event, target, w);
            if (copy != null && w.notifyEvent(copy)) return true;
        }

        return false;
    }

    /**
     * 克隆事件；鼠标与滚轮事件的坐标从 fromWidget 本地空间转换到 toWidget 本地空间
     * （fromWidget → mapToGlobal → mapFromGlobal(toWidget)）。
     *
     * @return 事件副本，不支持的事件类型返回 null
     */
    private QEvent cloneWithLocalCoords(QEvent original, QWidget fromWidget, QWidget toWidget) {
        // Mouse coordinates are read as target-local. Example: target at (10,5) in a parent at
        // (100,50) under a root at (0,0). Point (3,4) maps to global (113,59), which is (13,9) in
        // the parent.
        if (original instanceof QMouseEvent me) {
            QPoint screen = fromWidget.mapToGlobal(new QPoint(me.x(), me.y()));
            QPoint local = toWidget.mapFromGlobal(screen);
            return new QMouseEvent(me.type(), me.button(), local.x(), local.y(), me.clickCount());
        }
        if (original instanceof QWheelEvent we) {
            QPoint screen = fromWidget.mapToGlobal(new QPoint(we.x(), we.y()));
            QPoint local = toWidget.mapFromGlobal(screen);
            return new QWheelEvent(we.delta(), local.x(), local.y());
        }
        // Key events are copied unchanged. Any other event type yields null.
        return cloneEvent(original);
    }

    /**
     * 键盘事件的容器方法。
     * 查找自身 subtree 中拥有当前焦点的 QWidget，并通过 {@link #dispatchEvent} 分发给该节点。
     * 若没有焦点 Widget ，则退回 notifyEvent 处理事件。
     *
     * @param event 键盘事件 (KeyPress/KeyRelease)
     * @return true 表示事件被接受
     */
    public boolean dispatchKeyEvent(QKeyEvent event) {
        QWidget focusWidget = findFocusedChild();
        if (focusWidget != null) {
            return dispatchEvent(event, focusWidget);
        }
        return notifyEvent(event);
    }

    /**
     * 若全局焦点 Widget 位于本控件子树中（含本控件自身），返回它，否则返回 null。
     */
    private QWidget findFocusedChild() {
        QWidget fw = focusWidget();
        if (fw == null) return null;
        // 检查 fw 是否在本控件的子树中
        for (QWidget w = fw; w != null; w = w.widgetParent()) {
            if (w == this) return fw;
        }
        return null;
    }

    /**
     * 轻量克隆事件（鼠标、键盘、滚轮事件），其他类型返回 null。
     */
    private QEvent cloneEvent(QEvent original) {
        if (original instanceof QMouseEvent me) {
            return new QMouseEvent(me.type(), me.button(), me.x(), me.y(), me.clickCount());
        }
        if (original instanceof QKeyEvent ke) {
            return new QKeyEvent(ke.type(), ke.keyCode(), ke.keyChar(), ke.modifiers());
        }
        if (original instanceof QWheelEvent we) {
            return new QWheelEvent(we.delta(), we.x(), we.y());
        }
        return null;
    }

    /**
     * 查找包含给定坐标的最深子 Widget 。
     * 从最后一个子节点向前遍历（后添加的绘制在上层，优先接收鼠标事件）
     *
     * @return 命中的最深子 Widget，无命中时返回 null。
     */
    public QWidget childAt(int px, int py) {
        // Children are scanned from last to first, because the last child is painted on top and
        // must win the hit.
        for (int i = children().size() - 1; i >= 0; i--) {
            QObject child = children().get(i);
            if (child instanceof QWidget w && w.isVisible()) {
                int cx = px - w.x();
                int cy = py - w.y();
                // The child's own bounds are not checked before recursing. A grandchild lying
                // outside its parent's rectangle can still be hit. A point inside a child that
                // hits none of the child's own children returns that child and does not fall
                // through to siblings underneath.
                QWidget found = w.childAt(cx, cy);
                if (found != null) return found;
                // 子 widget 内部未命中但坐标在子 widget 范围内，仍然归属于该子 widget（不穿透到父）
                if (cx >= 0 && cx < w.width && cy >= 0 && cy < w.height) return w;
            }
        }
        return null;
    }

    // ==================== 事件系统 ====================

    /**
     * 事件入口：根据事件类型分发到对应的受保护方法。
     * 禁用时不处理鼠标按压/释放/移动事件。
     */
    @Override
    public boolean event(QEvent e) {
        return switch (e.type()) {
            case Paint -> {
                if (e instanceof QPaintEvent pe) {
                    QPainter painter = pe.painter();
                    if (painter != null) applyQssStyle(painter);
                    // The QSS pass runs first so paintEvent sees fresh cached style fields. The
                    // disabled mask is drawn only by the outermost disabled widget, so nested
                    // disabled widgets are not darkened twice. This path runs only for Paint
                    // events sent through event(); paintRecursive calls paintEvent directly.
                    paintEvent(pe);
                    // 禁用时覆盖半透明遮罩
                    if (!enabled && painter != null && !hasDisabledAncestor()) painter.fillRect(0, 0, width, height, new QColor(0x80000000));
                }
                yield true;
            }
            // resizeEvent runs before the relayout, so a subclass can change what contentsRect
            // returns before children are arranged.
            case Resize -> {
                if (e instanceof QResizeEvent re) resizeEvent(re);
                updateLayout();
                yield true;
            }
            // Only press, release and move are refused while disabled. Hover, key, wheel, focus
            // and drag events are still handled. Returning false lets dispatchEvent keep bubbling.
            case MouseButtonPress -> {
                if (!enabled) yield false;
                if (e instanceof QMouseEvent me) { mousePressEvent(me); yield me.isAccepted(); }
                yield false;
            }
            case MouseButtonRelease -> {
                if (!enabled) yield false;
                if (e instanceof QMouseEvent me) {
                    mouseReleaseEvent(me);
                    yield me.isAccepted();
                }
                yield false;
            }
            case MouseMove -> {
                if (!enabled) yield false;
                if (e instanceof QMouseEvent me) { mouseMoveEvent(me); yield me.isAccepted(); }
                yield false;
            }
            case MouseEnter -> { hoverEnterEvent(e); yield true; }
            case MouseLeave -> { hoverLeaveEvent(e); yield true; }
            case KeyPress -> {
                if (e instanceof QKeyEvent ke) {
                    // keyCode==0 且 keyChar!=0 → 字符输入事件，走 charTyped 路径
                    if (ke.keyCode() == 0 && ke.keyChar() != '\0') {
                        // Character input arrives as a KeyPress with keyCode 0. It goes only to
                        // charTypedEvent and never reaches keyPressEvent.
                        yield charTypedEvent(ke.keyChar(), ke.modifiers());
                    }
                    keyPressEvent(ke);
                    yield ke.isAccepted();
                }
                yield false;
            }
            case KeyRelease -> {
                if (e instanceof QKeyEvent ke) {
                    keyReleaseEvent(ke);
                    yield ke.isAccepted();
                }
                yield false;
            }
            case FocusIn -> {
                if (e instanceof QFocusEvent fe) focusInEvent(fe);
                yield true;
            }
            case FocusOut -> {
                if (e instanceof QFocusEvent fe) focusOutEvent(fe);
                yield true;
            }
            case Wheel -> {
                if (e instanceof QWheelEvent we) {
                    wheelEvent(we);
                    yield we.isAccepted();
                }
                yield false;
            }
            case Show -> { showEvent(e); yield true; }
            case Hide -> { hideEvent(e);  yield true; }
            case Close -> { closeEvent(e); yield true; }
            case LayoutRequest -> { updateLayout(); yield true; }
            // With acceptDrops off, drag events return false, and dispatch moves on to the
            // ancestors.
            case DragEnter -> {
                if (acceptDrops && e instanceof QDragEnterEvent de) {
                    dragEnterEvent(de); yield de.isAccepted();
                }
                yield false;
            }
            case DragMove -> {
                if (acceptDrops && e instanceof QDragMoveEvent de) {
                    dragMoveEvent(de); yield de.isAccepted();
                }
                yield false;
            }
            case DragLeave -> {
                if (acceptDrops) { dragLeaveEvent(e); yield true; }
                yield false;
            }
            case Drop -> {
                if (acceptDrops && e instanceof QDropEvent de) {
                    dropEvent(de); yield de.isAccepted();
                }
                yield false;
            }
            default -> false;
        };
    }

    // ---- 受保护的事件处理（子类可重写） ----

    /**
     * 绘制事件处理。
     * 默认实现为空，子类重写并使用 {@link QPainter} 绘制自己。
     */
    protected void paintEvent(QPaintEvent event) {
        // 默认空实现，子类待覆盖
    }

    /** 控件自身尺寸变化时触发。 */
    protected void resizeEvent(QResizeEvent event) {
        // 默认空实现，子类待覆盖
    }

    // ---- 鼠标事件 ----

    /** 鼠标按压。 */
    protected void mousePressEvent(QMouseEvent event) {
        // 默认空实现，子类待覆盖
    }

    /** 鼠标释放。 */
    protected void mouseReleaseEvent(QMouseEvent event) {
        // 默认空实现，子类待覆盖
    }

    /** 鼠标移动。 */
    protected void mouseMoveEvent(QMouseEvent event) {
        // 默认空实现，子类待覆盖
    }

    /** 鼠标进入控件。默认实现维护 hovered 状态并标记重绘。子类应先调用 super。 */
    protected void hoverEnterEvent(QEvent event) {
        // This flag drives the "hover" pseudo-class. Overrides that skip super leave hover styling
        // stale.
        hovered = true;
        markDirty();
    }

    /** 鼠标离开控件。默认实现维护 hovered 状态并标记重绘。子类应先调用 super。 */
    protected void hoverLeaveEvent(QEvent event) {
        hovered = false;
        markDirty();
    }

    // ---- 键盘事件 ----

    /** 按键按下。 */
    protected void keyPressEvent(QKeyEvent event) {
        // 默认空实现，子类待覆盖
    }

    /** 按键释放。 */
    protected void keyReleaseEvent(QKeyEvent event) {
        // 默认空实现，子类待覆盖
    }

    /**
     * 字符输入事件（char 路径）。
     *
     * <p>KeyPress 事件的 keyCode 为 0 且 keyChar 非 0 时触发，用于接收文本输入。</p>
     *
     * @param codePoint Unicode 码点
     * @param modifiers  修饰键位掩码
     * @return true 表示事件已被消费
     */
    public boolean charTypedEvent(int codePoint, int modifiers) {
        return false;  // 默认空实现，子类重写处理
    }

    // ---- 焦点事件 ----

    /** 获取焦点。 */
    protected void focusInEvent(QFocusEvent event) {
        // 默认空实现，子类待覆盖
    }

    /** 失去焦点。 */
    protected void focusOutEvent(QFocusEvent event) {
        // 默认空实现，子类待覆盖
    }

    // ---- 滚轮事件 ----

    /** 滚轮滚动。 */
    protected void wheelEvent(QWheelEvent event) {
        // 默认空实现，子类待覆盖
    }

    // ---- 生命周期事件 ----

    /**
     * 控件变为可见时触发（由框架通过 Show 事件发送）。
     */
    protected void showEvent(QEvent event) {
        // 控件变为可见时触发
    }

    /**
     * 控件变为不可见时触发（由框架通过 Hide 事件发送）。
     */
    protected void hideEvent(QEvent event) {
        // 控件变为不可见时触发
    }

    /**
     * 控件关闭时触发（由框架通过 Close 事件发送）。子类应重写此方法执行清理。
     */
    protected void closeEvent(QEvent event) {
        // 控件关闭时触发
    }

    // ---- 拖放事件 ----

    /** 拖放事件进入。 */
    protected void dragEnterEvent(QDragEnterEvent event) { }
    /** 拖放事件移动。 */
    protected void dragMoveEvent(QDragMoveEvent event) { }
    /** 拖放事件离开。 */
    protected void dragLeaveEvent(QEvent event) { }
    /** 拖放事件释放。 */
    protected void dropEvent(QDropEvent event) { }

    // ==================== 绘制 ====================

    /** 是否需要重绘。 */
    public boolean isDirty() { return dirty; }

    /** 标记本控件为脏（需要重绘）。 */
    public void markDirty() { dirty = true; }

    /** 标记本控件需要重绘。 */
    public void update() { markDirty(); }

    /**
     * 本控件为脏时递归绘制自身及子 QWidget。
     */
    public void repaint() {
        // Only this widget's flag is checked. Once painting starts, every visible descendant is
        // painted whether it is dirty or not.
        if (!dirty) return;
        paintRecursive(QRect.ZERO);
    }

    /**
     * 递归绘制入口。先自身事件，再递归子 QWidget 。
     */
    public void paintRecursive(QRect clipRect) {
        if (!visible) return;
        // The flag is cleared before painting. A markDirty call made inside paintEvent therefore
        // survives for the next repaint.
        dirty = false;
        // An empty clip means the whole widget. Children always get their full rectangle, whatever
        // clip the parent received.
        QPaintEvent event = new QPaintEvent(clipRect.isEmpty() ? rect() : clipRect);
        paintEvent(event);
        // 递归绘制子 Widget
        for (QWidget child : widgetChildren()) {
            if (child.isVisible()) {
                child.paintRecursive(new QRect(0, 0, child.width, child.height));
            }
        }
    }

    // ==================== 光标 / 提示 ====================

    public void setCursor(QCursor cursor) {
        this.cursor = cursor;
    }

    public QCursor cursor() {
        return cursor;
    }

    public void setToolTip(WidgetTooltip tip) {
        this.tooltip = tip;
    }

    public WidgetTooltip toolTip() {
        return tooltip;
    }

    // ==================== 鼠标 Grabber ====================

    /**
     * 设置独占鼠标捕获。
     *
     * @param w 独占接收鼠标事件的 Widget
     */
    public static void grabMouse(QWidget w) {
        mouseGrabber = w;
    }

    /** 释放鼠标捕获。 */
    public static void releaseMouse() {
        mouseGrabber = null;
    }

    /** 当前独占鼠标捕获的 Widget，无则 {@code null}。 */
    public static QWidget mouseGrabber() {
        return mouseGrabber;
    }

    // ==================== 生命周期 ====================

    /**
     * 销毁本控件：使布局失效并释放，然后交由 QObject 完成销毁。
     * 已销毁时不操作。
     */
    @Override
    public void destroy() {
        if (isDestroyed()) return;
        // 使布局失效并释放
        if (layout != null) {
            // The layout is invalidated and released before QObject teardown runs.
            layout.invalidate();
            layout = null;
        }
        super.destroy();
    }

    // ==================== 样式动画 ====================

    private final Map<String, QVariantAnimation> numericTransitions = new HashMap<>();
    private final Map<String, QColorAnimation> colorTransitions = new HashMap<>();

    // ==================== QSS 支持 ====================

    /** 全局 QSS 版本计数器（标记状态变化时 +1，所有缓存自动失效）。 */
    private static long globalQssVersion = 0;

    /** 使所有 widget 的样式缓存失效。 */
    public static void invalidateQssCache() {
        globalQssVersion++;
    }

    // 缓存对应的版本号（{@link #globalQssVersion} 变化时将自动刷新缓存样式）。
    private long cachedQssVersion = -1;
    private String cachedQssPseudo = "";
    private QssStyleSheet.QssStyle cachedQssStyle;

    // ---- 样式缓存字段（由 applyQssStyle 统一填充，供绘制代码零开销访问）----
    private QColor qssColor;
    private QColor qssBgColor;
    private int qssRadius;
    private float qssBorderWidth;
    private QColor qssBorderColor;
    private String qssBgImage;           // url path
    private String qssBgRepeat;          // "no-repeat" = 不重复
    private String qssBgPosition;        // "left"/"right"/"top"/"bottom"/"center"
    private String qssBorderImage;       // url path

    // ==================== 动画属性访问器 ====================
    // 子类调用 qssForegroundColor() / qssBorderRadius() / qssBackgroundColor() /
    // qssBorderWidth() / qssBorderColor() 取代原始字段，
    // 在对应的转变动画 running 时自动返回插值值。

    /** 前景色（color），transition 时返回插值，否则返回静态值。 */
    public QColor qssForegroundColor() {
        // A running transition overrides the static value. Once it stops, the cached QSS value is
        // returned again.
        QColorAnimation anim = colorTransitions.get("color");
        if (anim != null && anim.isRunning()) return anim.currentColor();
        return qssColor;
    }

    /** 背景色（background-color），transition 时返回插值，否则返回静态值。 */
    public QColor qssBackgroundColor() {
        QColorAnimation anim = colorTransitions.get("background-color");
        if (anim != null && anim.isRunning()) return anim.currentColor();
        return qssBgColor;
    }

    /** 圆角半径（border-radius），transition 时返回插值，否则返回静态值。 */
    public int qssBorderRadius() {
        QVariantAnimation anim = numericTransitions.get("border-radius");
        if (anim != null && anim.isRunning()) return (int) anim.currentValue();
        return qssRadius;
    }

    /** 边框宽度（border-width），transition 时返回插值，否则返回静态值。 */
    public float qssBorderWidth() {
        QVariantAnimation anim = numericTransitions.get("border-width");
        if (anim != null && anim.isRunning()) return (float) anim.currentValue();
        return qssBorderWidth;
    }

    /** 边框颜色（border-color），transition 时返回插值，否则返回静态值。 */
    public QColor qssBorderColor() {
        QColorAnimation anim = colorTransitions.get("border-color");
        if (anim != null && anim.isRunning()) return anim.currentColor();
        return qssBorderColor;
    }

    // ==================== 背景图片自动绘制 ====================

    /**
     * 子类是否自行绘制背景。
     *
     * <p>返回 {@code true} 时跳过 QSS 背景色、背景图片与边框图片的自动绘制
     * （边框仍会绘制），子类在 {@code paintEvent} 中自行绘制背景。</p>
     */
    protected boolean isCustomBackgroundPainted() {
        return false;
    }

    /**
     * 是否存在 QSS 背景色（含转变动画中的插值）。
     */
    public boolean hasQssBackground() {
        return qssBackgroundColor() != null;
    }

    /** 背景图片 URL（null 表示无）。 */
    public String qssBackgroundImage() { return qssBgImage; }

    /** 背景重复模式：{@code "no-repeat"} = 不重复，其他 = 重复。 */
    public String qssBackgroundRepeat() { return qssBgRepeat; }

    /** 背景对齐（left/right/top/bottom/center）。 */
    public String qssBackgroundPosition() { return qssBgPosition; }

    /** 边框图片 URL（null 表示无）。 */
    public String qssBorderImage() { return qssBorderImage; }

    // ==================== 样式表 ====================

    /** 原始样式表字符串，仅用于 getter 返回。 */
    private String styleSheetStr;

    /** 预编译的样式表（仅本实例的 QSS 规则）。 */
    private QssStyleSheet parsedStyleSheet;

    /**
     * 设置 QSS 样式表字符串。
     *
     * <p>单规则 {@code "background-color: rgba(...); color: #FFFF55;"} 自动包裹为
     * {@code "QClassName { ... }"}；含 {@code "{"} 的完整 QSS 直接解析。
     * 样式在绘制时由 {@link #applyQssStyle} 应用到缓存字段。</p>
     */
    public void setStyleSheet(String qss) {
        styleSheetStr = qss;
        // A null or empty string clears this widget's own sheet.
        if (qss != null && !qss.isEmpty()) {
            // 如果输入已包含 "{"，视作完整 QSS；否则包裹为单规则
            String wrapped = qss.contains("{") ? qss
                    : getClass().getSimpleName() + " { " + qss + " }";
            // Any "{" anywhere marks full QSS. Otherwise the rule is wrapped in the runtime class
            // name, so a subclass named MyButton gets "MyButton { ... }".
            parsedStyleSheet = QssStyleSheet.parse(wrapped);
        } else {
            parsedStyleSheet = null;
        }
        // Invalidates every widget's cache, not just this one's, because descendants merge this
        // sheet too.
        globalQssVersion++;  // 全局失效 + 标记重绘
        update();
    }

    /**
     * 返回原始样式表字符串。
     */
    public String styleSheet() {
        return styleSheetStr;
    }

    // ==================== QSS 缓存接口 ====================

    /**
     * 解析 QSS 样式（全局样式表与祖先链级联合并，结果带缓存）。
     */
    public QssStyleSheet.QssStyle resolveQssStyle(String pseudo) {
        return mergeAncestorStyles(pseudo);
    }

    /**
     * 一次性求值全部 QSS 样式属性并启动转变动画，结果存入缓存字段。
     *
     * <p>调用方 QWidget 的 paintEvent 应在绘制前调用此方法。</p>
     */
    public void applyQssStyle(String pseudo) {
        QssStyleSheet.QssStyle style = mergeAncestorStyles(pseudo);

        // ---- 伪类变化检测：发现变化启动转变动画 ----
        if (!Objects.equals(pseudo, lastQssPseudo) && lastQssStyle != null) {
            // Runs only when the pseudo-class differs from the previous call and a previous style
            // exists. The first styled paint never starts a transition.
            startQssTransitions(lastQssStyle, style);
        }
        lastQssPseudo = pseudo;
        lastQssStyle = style;

        // ---- 缓存所有样式属性 ----
        qssColor = style.color();
        qssBgColor = style.backgroundColor();
        qssRadius = style.borderRadius();
        qssBorderWidth = style.borderWidth();
        // A border colour is cached only when the width is above zero; with a zero radius the
        // border is drawn square.
        qssBorderColor = style.borderWidth() > 0 ? style.borderColor() : null;
        qssBgImage = style.backgroundImage();
        qssBgRepeat = style.backgroundRepeat();
        qssBgPosition = style.backgroundPosition();
        qssBorderImage = style.borderImage();
    }

    // ==================== 内部方法 ====================

    /**
     * 检测伪类变化时，若新样式声明了对应的转变动画，启动插值。
     */
    private void startQssTransitions(QssStyleSheet.QssStyle oldStyle, QssStyleSheet.QssStyle newStyle) {
        for (QssTransition t : newStyle.transitions()) {
            String prop = t.property();
            switch (prop) {
                case "background-color" -> startColorTransition("background-color",
                        oldStyle.backgroundColor(), newStyle.backgroundColor(), t);
                case "color" -> startColorTransition("color",
                        oldStyle.color(), newStyle.color(), t);
                case "border-color" -> startColorTransition("border-color",
                        oldStyle.borderColor(), newStyle.borderColor(), t);
                case "border-radius" -> startNumericTransition("border-radius",
                        oldStyle.borderRadius(), newStyle.borderRadius(), t);
                // Widths are truncated for the animation. 1.5 to 2.5 animates 1 to 2, and 1.2 to
                // 1.8 gives 1 to 1, which starts nothing.
                case "border-width" -> startNumericTransition("border-width",
                        (int) oldStyle.borderWidth(), (int) newStyle.borderWidth(), t);
                default -> { }
            }
        }
    }

    /**
     * 启动颜色转变动画（background-color / color / border-color）。
     */
    private void startColorTransition(String prop, QColor from, QColor to, QssTransition t) {
        // Nothing starts if either end is missing or both ends are equal. Any transition already
        // running for this property keeps going.
        if (from == null || to == null || from.equals(to)) return;
        QColorAnimation anim = colorTransitions.get(prop);
        if (anim == null) {
            anim = new QColorAnimation();
            anim.setDeleteWhenStopped(true);
            anim.connect(QColorAnimation.COLOR_CHANGED, this,
                    SignalSlotUtil.createSlotConsumer("qssTransitionColor_" + prop, (self, c) -> update()));
            colorTransitions.put(prop, anim);
        }
        // The start value is the old style's declared colour, not the colour on screen. An
        // interrupted transition restarts from that declared value.
        anim.stop();
        anim.setDuration(t.duration());
        anim.setEasingCurve(t.easing());
        anim.setStartColor(from);
        anim.setEndColor(to);
        anim.start();
    }

    /**
     * 启动数值转变动画（border-radius / border-width）。
     */
    private void startNumericTransition(String prop, int from, int to, QssTransition t) {
        // Equal ends start nothing, and a running animation for this property is left alone.
        if (from == to) return;
        QVariantAnimation anim = numericTransitions.get(prop);
        if (anim == null) {
            anim = new QVariantAnimation();
            anim.setDeleteWhenStopped(true);
            anim.connect(QVariantAnimation.VALUE_CHANGED, this,
                    SignalSlotUtil.createSlotConsumer("qssTransitionNumeric_" + prop, (self, v) -> update()));
            numericTransitions.put(prop, anim);
        }
        anim.stop();
        anim.setDuration(t.duration());
        anim.setEasingCurve(t.easing());
        anim.setStartValue(from);
        anim.setEndValue(to);
        anim.start();
        QAnimationManager.getInstance().add(anim);
    }

    /** 最后一次缓存的样式（用于检测伪类变化以启动转变动画）。 */
    private String lastQssPseudo;
    private QssStyleSheet.QssStyle lastQssStyle;

    /** 透明度（opacity 属性 getter，用于图形效果同步）。 */
    private float qssOpacity() {
        // Before the first styled paint there is no style. Opacity then reads as 1 and no effect
        // is created.
        return lastQssStyle != null ? lastQssStyle.opacity() : 1.0f;
    }

    /** 阴影颜色（box-shadow 属性 getter，用于图形效果同步）。 */
    private QColor qssShadowColor() {
        return lastQssStyle != null ? lastQssStyle.boxShadowColor() : null;
    }

    /** 阴影模糊半径（box-shadow 属性 getter，用于图形效果同步）。 */
    private int qssShadowBlur() {
        return lastQssStyle != null ? lastQssStyle.boxShadowBlur() : 0;
    }

    /**
     * QSS 主绘制入口，在 Paint 事件中于 {@link #paintEvent} 之前调用。
     *
     * <p>自动完成：背景色 + 背景图片 + 圆角/边框 + 边框图片 的叠加绘制。</p>
     */
    private void applyQssStyle(QPainter painter) {
        // Pressed beats hover, and hover beats disabled. A disabled widget under the mouse is
        // styled as hover.
        String pseudo = isPressed() ? "pressed" : (isHovered() ? "hover" : (!isEnabled() ? "disabled" : null));
        applyQssStyle(pseudo);

        // opacity 与 box-shadow 作用于图形效果（QGraphicsOpacityEffect / QGraphicsDropShadowEffect），
        // 在绘制视觉样式前先同步图形效果层。
        updateQssOpacityEffect(qssOpacity());
        // Both effects are synced on every styled paint. Opacity of 1 or more, or a missing shadow
        // colour, removes the corresponding effect.
        updateQssShadowEffect(qssShadowColor(), qssShadowBlur());

        QColor bg = qssBackgroundColor();
        int radius = qssBorderRadius();
        float borderW = qssBorderWidth();
        QColor borderC = qssBorderColor();
        // Also written back into qssColor at the end of this method. It holds the colour shown for
        // this frame until the next applyQssStyle(String) reloads it from the merged style.
        QColor fg = qssForegroundColor();

        // ---- 背景色 + 圆角 ----
        // 若 subclass 接管了背景绘制 ({@link #isCustomBackgroundPainted()})，跳过背景色、背景图片和边框图片。

        if (bg != null && !isCustomBackgroundPainted()) {
            // Background colour, background image and border image are skipped when a subclass
            // paints its own background. The border is still drawn.
            if (radius > 0) {
                painter.fillRoundRect(0, 0, width(), height(), radius, bg);
            } else {
                painter.fillRect(0, 0, width(), height(), bg);
            }
        }

        // ---- 背景图片 ----
        if (qssBgImage != null && !isCustomBackgroundPainted()) {
            // The round clip limits the image to the rounded rectangle, and it is turned off right
            // after.
            if (radius > 0) painter.enableRoundClip(0, 0, width(), height(), radius);
            paintQssBackgroundImage(painter);
            if (radius > 0) painter.disableClip();
        }

        // ---- 边框 ----
        if (borderC != null) {
            if (radius > 0) {
                painter.drawRoundRect(0, 0, width(), height(), radius, borderW, borderC);
            } else {
                painter.setColor(borderC);
                painter.drawRect(0, 0, width(), height());
            }
        }

        // ---- border-image ----
        if (qssBorderImage != null && !isCustomBackgroundPainted()) {
            // 圆角 clip
            if (radius > 0) painter.enableRoundClip(0, 0, width(), height(), radius);
            // The border image is stretched over the whole widget rectangle.
            painter.drawTexture(qssBorderImage, 0, 0, width(), height());
            if (radius > 0) painter.disableClip();
        }

        // ---- 更新前景色 ----
        qssColor = fg;
    }

    /**
     * 绘制 QSS 背景图片，支持 repeat 和 background-position。
     */
    private void paintQssBackgroundImage(QPainter painter) {
        int w = width();
        int h = height();
        if (w <= 0 || h <= 0) return;

        boolean repeat = !"no-repeat".equals(qssBgRepeat);
        String pos = qssBgPosition != null ? qssBgPosition : "center";

        if (repeat) {
            // 平铺：控件内用 32×32 默认图块铺满
            int tileW = 32, tileH = 32;
            // Tiles are always 32x32. For a 70-wide widget they start at 0, 32 and 64, and the
            // last tile reaches past the right edge.
            for (int y = 0; y < h; y += tileH) {
                for (int x = 0; x < w; x += tileW) {
                    painter.drawTexture(qssBgImage, x, y, tileW, tileH);
                }
            }
        } else {
            // 单次绘制（默认 64×64）以 background-position 对齐
            int imgW = Math.min(w, 64);
            // Non-repeat images are capped at 64x64. For a 100-wide widget, "right" gives dx 36
            // and "center" gives dx 18.
            int imgH = Math.min(h, 64);
            int dx, dy;
            // Position is a single keyword. "left" or "right" centres vertically, and "top" or
            // "bottom" centres horizontally.
            switch (pos) {
                case "left" -> dx = 0;
                case "right" -> dx = w - imgW;
                default -> dx = (w - imgW) / 2; // center & unknown
            }
            switch (pos) {
                case "top" -> dy = 0;
                case "bottom" -> dy = h - imgH;
                default -> dy = (h - imgH) / 2;
            }
            painter.drawTexture(qssBgImage, dx, dy, imgW, imgH);
        }
    }

    /**
     * 合并全局样式表与 widget 祖先链上的样式表（从祖先→子方向级联合并）。
     * 以缓存避免重复克隆/匹配。
     */
    private QssStyleSheet.QssStyle mergeAncestorStyles(String pseudo) {
        String cacheKey = pseudo != null ? pseudo : "";
        // The cache hits only when the global version, the pseudo-class key and a non-null style
        // all match. Any setStyleSheet call or invalidateQssCache on any widget bumps the shared
        // version, so every widget rebuilds its merged style on its next call.
        if (cachedQssVersion == globalQssVersion
                && cachedQssStyle != null
                && cacheKey.equals(cachedQssPseudo))
            return cachedQssStyle;

        QssStyleSheet.QssStyle merged = new QssStyleSheet.QssStyle();

        // 全局样式表优先（最低优先级）
        QssStyleSheet global = QApplication.globalStyleSheet();
        if (global != null) {
            QssStyleSheet.QssStyle s = global.merge(this, pseudo);
            merged.mergeFrom(s);
        }

        // 沿 widget 祖先链向上查找所有 QWidget 本地样式表
        List<QWidget> chain = new ArrayList<>();
        for (QWidget w = this; w != null; w = w.widgetParent()) chain.add(w);
        // Merges run from the root down to this widget: global sheet, then the root's sheet, and
        // this widget's own sheet last. Each sheet is matched against this widget, not against the
        // ancestor that owns it.
        for (int i = chain.size() - 1; i >= 0; i--) {
            QWidget ancestor = chain.get(i);
            if (ancestor.parsedStyleSheet != null) {
                QssStyleSheet.QssStyle s = ancestor.parsedStyleSheet.merge(this, pseudo);
                merged.mergeFrom(s);
            }
        }

        cachedQssStyle = merged;
        cachedQssVersion = globalQssVersion;
        cachedQssPseudo = cacheKey;
        return merged;
    }

    /**
     * QWidget 是否处于 pressed 状态。子类可重写以匹配 QSS 的 {@code :pressed} 伪类。
     */
    protected boolean isPressed() {
        return false;
    }

    // ==================== 属性 ====================

    /**
     * 设置属性。数值型的 x / y / width / height 直接作用于几何，其余交给 QObject。
     */
    @Override
    public void setProperty(String name, Object value) {
        // Only numeric values reach geometry, and they are truncated by intValue: 12.7 becomes 12.
        // A non-number "x" goes to QObject as an ordinary property.
        if (value instanceof Number n) {
            if ("x".equals(name)) { setX(n.intValue()); return; }
            if ("y".equals(name)) { setY(n.intValue()); return; }
            if ("width".equals(name)) { setWidth(n.intValue()); return; }
            if ("height".equals(name)) { setHeight(n.intValue()); return; }
        }
        super.setProperty(name, value);
    }

    // ==================== 状态管理 ====================

    /** 状态变化标记——仅在数据有变化时才需要持久化。 */
    private boolean stateDirty = true;

    /** 标记本控件状态已变更（需要持久化）。 */
    public void markStateDirty() { stateDirty = true; }

    /**
     * 读取并重置 dirty 标记，返回是否需要保存。
     */
    public boolean consumeStateDirty() {
        // Reading clears the flag. It starts true, so the first dirty-only save writes every
        // widget.
        boolean d = stateDirty;
        stateDirty = false;
        return d;
    }

    /**
     * 将控件状态序列化到 CompoundTag。
     * 子类重写并写入有状态字段。默认空实现。
     *
     * @param tag 目标标签
     */
    public void saveState(CompoundTag tag, HolderLookup.Provider registries) {
    }

    /**
     * 从 CompoundTag 恢复控件状态。
     * 子类重写并设置状态字段。默认空实现。
     *
     * @param tag 源标签
     */
    public void loadState(CompoundTag tag, HolderLookup.Provider registries) {
    }

    /**
     * 序列化整棵树的状态到 CompoundTag（无 dirty 过滤）。
     *
     * <p>拓扑结构完全相同的两棵树可以互相序列化/反序列化。</p>
     *
     * @param root 根控件
     * @param tag  目标标签
     */
    public static void saveTreeState(QWidget root, CompoundTag tag, HolderLookup.Provider registries) {
        saveTreeState(root, tag, registries, false);
    }

    /**
     * 序列化整棵树的状态到 CompoundTag。
     *
     * @param root      根控件
     * @param tag       目标标签
     * @param dirtyOnly true = 只写入标记了 dirty 的控件状态，false = 全量写入
     */
    public static void saveTreeState(QWidget root, CompoundTag tag, HolderLookup.Provider registries, boolean dirtyOnly) {
        List<QWidget> list = new ArrayList<>();
        flattenTree(root, list);
        for (int i = 0; i < list.size(); i++) {
            QWidget w = list.get(i);
            // The flag is consumed even when saveState then writes nothing.
            if (dirtyOnly && !w.consumeStateDirty()) continue;
            CompoundTag child = new CompoundTag();
            w.saveState(child, registries);
            // Empty tags are not stored, so loadTreeState skips that index.
            if (!child.isEmpty()) {
                tag.put("w" + i, child);
            }
        }
    }

    /**
     * 从 CompoundTag 恢复整棵树的状态。
     *
     * <p>调用方必须保证目标树的遍历顺序结构（与序列化时一致），
     * 否则索引映射会错位。</p>
     *
     * @param root 根控件
     * @param tag  源标签
     */
    public static void loadTreeState(QWidget root, CompoundTag tag, HolderLookup.Provider registries) {
        List<QWidget> list = new ArrayList<>();
        flattenTree(root, list);
        for (int i = 0; i < list.size(); i++) {
            String key = "w" + i;
            // Keys match by position only. Adding, removing or reordering widgets shifts every
            // later index.
            if (tag.contains(key)) {
                list.get(i).loadState(tag.getCompound(key), registries);
            }
        }
    }

    /** DFS 展平树到有序数组，索引对应 "w0","w1",... */
    private static void flattenTree(QWidget w, List<QWidget> out) {
        // Preorder DFS. A root with children A (holding A1) and B gives w0 root, w1 A, w2 A1, w3
        // B.
        out.add(w);
        for (QObject obj : w.children()) {
            if (obj instanceof QWidget child) flattenTree(child, out);
        }
    }

    /** 获取本控件的可见矩形（供子类 fillRoundRect 等使用）。 */
    public QRect visibleRect() {
        return new QRect(0, 0, width, height);
    }

    // ---- 工具 ----

    @Override
    public String toString() {
        return getClass().getSimpleName() + "(" + geometry() + ")";
    }

    /**
     * 获取字符串的像素宽度（客户端使用当前 Minecraft 字体计算）。
     *
     * @param s 待测量的字符串，null 或空返回 0
     * @return 像素宽度
     */
    public static int fontWidth(String s) {
        if (s == null || s.isEmpty()) return 0;
        // Off the client, or with no Minecraft instance, width is estimated at 6 px per char:
        // "abc" measures 18.
        if (FMLEnvironment.dist.isClient()) {
            Minecraft mc = Minecraft.getInstance();
            if (mc != null) return mc.font.width(s);
        }
        // Server 端 / 测试环境：粗略估算（每字符 6 px）
        return s.length() * 6;
    }

}
