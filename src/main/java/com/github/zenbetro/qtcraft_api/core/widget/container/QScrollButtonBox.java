/*
 * Keeps a list of text labels with one selected index and draws them as a vertical wheel: the
 * selected item is centred, and its neighbours shrink and fade with distance. Wheel steps, left
 * clicks and setCurrentIndex all go through setCurrentIndex(int, boolean), which animates a
 * fractional position from fromIdx to targetIdx. The wheel handler, the click handler and the
 * painter each compute the same effective index, fromIdx + (targetIdx - fromIdx) * animProgress,
 * so hit testing matches what is drawn. CURRENT_INDEX_CHANGED is emitted once a move settles: when
 * the animation finishes, or at once for an unanimated change.
 */
package com.github.zenbetro.qtcraft_api.core.widget.container;

import com.github.zenbetro.qtcraft_api.core.animation.QAnimationManager;
import com.github.zenbetro.qtcraft_api.core.animation.QEasingCurve;
import com.github.zenbetro.qtcraft_api.core.animation.QVariantAnimation;
import com.github.zenbetro.qtcraft_api.core.events.QMouseEvent;
import com.github.zenbetro.qtcraft_api.core.events.QPaintEvent;
import com.github.zenbetro.qtcraft_api.core.events.QWheelEvent;
import com.github.zenbetro.qtcraft_api.core.painting.QColor;
import com.github.zenbetro.qtcraft_api.core.painting.QPainter;
import com.github.zenbetro.qtcraft_api.core.signal_slot.SignalSlotUtil;
import com.github.zenbetro.qtcraft_api.core.signal_slot.signals.SignalKeyConsumer;
import com.github.zenbetro.qtcraft_api.core.signal_slot.slots.SlotKeyConsumer;
import com.github.zenbetro.qtcraft_api.core.widget.QWidget;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

/**
 * 滚轮按钮框 - 竖直排列的选择器。
 * 滚轮上下滚动切换，动画过渡效果，当前项居中。
 *
 * <pre>
 *   QScrollButtonBox buttonBox = new QScrollButtonBox();
 *   buttonBox.addItems("Keycloak", "MySQL", "PostgreSQL", "Maven");
 *   buttonBox.connect(QScrollButtonBox.CURRENT_INDEX_CHANGED, this, new SlotKeyConsumer&lt;Integer&gt;(
 *       "onKeycloak", (dlg, idx) -&gt; setVisible(idx == 0)));
 * </pre>
 */
public class QScrollButtonBox extends QWidget {

    /**
     * Carries the new index and fires only after the position has settled, not on each animation
     * frame.
     */
    public static final SignalKeyConsumer<Integer> CURRENT_INDEX_CHANGED =
            SignalSlotUtil.createSignalConsumer("scrollButtonBoxCurrentIndex");

    private final List<String> items = new ArrayList<>();
    /**
     * Settled selection; while an animation runs it still holds the previous index until FINISHED
     * fires.
     */
    private int currentIndex;
    // 滚动动画状态：实际显示索引 (随动画连续变化)
    private double fromIdx;
    /**
     * Index the current move heads for. For example, a move from 1 to 3 at progress 0.5 puts the
     * effective index at 2.0.
     */
    private double targetIdx;
    /**
     * 1.0 means no move is in progress, and setCurrentIndex reads this to decide whether an
     * unchanged index is a no-op.
     */
    private double animProgress = 1.0;
    /**
     * Latest move animation, kept so that a new target can stop it.
     */
    private QVariantAnimation anim;

    // 样式
    private int itemHeight = 28;
    /**
     * itemHeight + itemSpacing is the vertical step between item centres, 34 px with the defaults.
     */
    private int itemSpacing = 6;
    private int borderRadius = 8;
    private static final QColor BG_COLOR = new QColor(0xFF1E1E2E); // 深色背景
    private static final QColor SELECTED_BG = new QColor(0xFF5050CC);
    private static final QColor SELECTED_BORDER = new QColor(0xFF8888FF);
    private static final QColor ITEM_BG = new QColor(0xFF383848);
    private static final QColor ITEM_BORDER = new QColor(0xFF555568);
    private static final QColor TEXT_COLOR = new QColor(0xFFEEEEEE);

    public QScrollButtonBox() {
        setFocusPolicy(FocusPolicy.WheelFocus);
    }

    // ======================== 项管理 ========================

    public void addItem(String label) {
        items.add(label);
        // The first label becomes current with no animation and no signal; later additions leave
        // the selection alone.
        if (items.size() == 1) {
            currentIndex = 0;
            fromIdx = 0;
            targetIdx = 0;
        }
        update();
    }

    public void addItems(String... labels) {
        for (String l : labels) addItem(l);
    }

    public void clearItems() {
        items.clear();
        currentIndex = 0;
        fromIdx = 0; targetIdx = 0; animProgress = 1;
        update();
    }

    public int currentIndex() { return currentIndex; }

    public void setCurrentIndex(int index) {
        setCurrentIndex(index, true);
    }

    /**
     * Out-of-range indexes are ignored. An unchanged index returns early only when no move is
     * running, so the old index can still be chosen mid-animation to reverse the move.
     */
    public void setCurrentIndex(int index, boolean animated) {
        if (index < 0 || index >= items.size()) return;
        if (index == currentIndex && animProgress >= 1) return;
        // 新目标：从当前有效位置开始
        if (anim != null && anim.isRunning()) {
            // Restarts from where the wheel is drawn right now, not from the old settled index, so
            // redirecting mid-move does not jump; a move from 1 to 3 at progress 0.25 restarts
            // from 1.5.
            double effectiveIdx = fromIdx + (targetIdx - fromIdx) * animProgress;
            fromIdx = effectiveIdx;
            anim.stop();
        } else {
            fromIdx = currentIndex;
        }
        targetIdx = index;
        if (animated) {
            // A new 280 ms animation runs 0 to 1 with OutCubic easing, and its values drive
            // animProgress.
            animProgress = 0;
            anim = new QVariantAnimation();
            anim.setDuration(280);
            anim.setStartValue(0.0);
            anim.setEndValue(1.0);
            anim.setEasingCurve(QEasingCurve.Type.OutCubic);
            anim.connect(QVariantAnimation.VALUE_CHANGED, this,
                    new SlotKeyConsumer<Object, Double>("onScrollAnim", (self, v) -> {
                        animProgress = v;
                        update();
                    }));
            anim.connect(QVariantAnimation.FINISHED, this,
                    new SlotKeyConsumer<Object, Void>("onScrollFinish", (self, v) -> {
                        // targetIdx holds a whole index here, so rounding only converts the type;
                        // the position then collapses to a single point with progress 1.
                        currentIndex = (int) Math.round(targetIdx);
                        fromIdx = targetIdx;
                        targetIdx = (int) targetIdx;
                        animProgress = 1;
                        emit(CURRENT_INDEX_CHANGED, currentIndex);
                        update();
                    }));
            QAnimationManager.getInstance().add(anim);
            anim.start();
        } else {
            // Immediate jump: sets every position field at once and emits straight away.
            currentIndex = index;
            fromIdx = index;
            targetIdx = index;
            animProgress = 1;
            emit(CURRENT_INDEX_CHANGED, currentIndex);
            update();
        }
    }

    public String currentText() {
        return (currentIndex >= 0 && currentIndex < items.size()) ? items.get(currentIndex) : "";
    }

    public String itemAt(int index) {
        return (index >= 0 && index < items.size()) ? items.get(index) : "";
    }

    public int count() { return items.size(); }

    public void setItemHeight(int h) { this.itemHeight = Math.max(16, h); update(); }

    public void setItemSpacing(int s) { this.itemSpacing = Math.max(0, s); update(); }

    // ======================== 鼠标滚轮 ========================

    @Override
    protected void wheelEvent(QWheelEvent event) {
        if (items.isEmpty()) return;
        // 以当前有效位置为基准，防止快速滚动乱跳
        double effectiveIdx = fromIdx + (targetIdx - fromIdx) * animProgress;
        int dir = event.delta() > 0 ? -1 : 1;
        // One step from the rounded effective index, clamped to the list ends; at an end nothing
        // moves, but the event is still accepted.
        int target = Math.max(0, Math.min(items.size() - 1,
                (int) Math.round(effectiveIdx) + dir));
        // 从当前位置到目标位置只移动 1 步
        if (target != Math.round(effectiveIdx)) {
            setCurrentIndex(target, true);
        }
        event.accept();
    }

    // ======================== 鼠标点击 ========================

    @Override
    protected void mousePressEvent(QMouseEvent event) {
        if (event.button() != QMouseEvent.Button.Left) return;
        if (items.isEmpty()) return;
        // Rebuilds each item's top edge the same way paintEvent does and picks the first band that
        // contains the click; with height 100, step 34 and effective index 0, item 0 covers y 36
        // to 63.
        int step = itemHeight + itemSpacing;
        int centerY = height() / 2;
        double effectiveIdx = fromIdx + (targetIdx - fromIdx) * animProgress;
        for (int i = 0; i < items.size(); i++) {
            double dist = i - effectiveIdx;
            int y = (int) (centerY + dist * step - itemHeight / 2.0);
            if (event.y() >= y && event.y() < y + itemHeight) {
                // Clicking the centred item starts no move but still consumes the click; clicks in
                // the gaps are not accepted.
                if (i != (int) Math.round(effectiveIdx)) {
                    setCurrentIndex(i, true);
                }
                event.accept();
                return;
            }
        }
    }

    // ======================== 绘制 ========================

    @Override
    protected void paintEvent(QPaintEvent event) {
        QPainter p = event.painter();
        if (p == null || items.isEmpty()) return;
        int w = width(), h = height();
        p.enableClip(rect());

        double effectiveIdx = fromIdx + (targetIdx - fromIdx) * animProgress;
        int step = itemHeight + itemSpacing;
        int centerY = h / 2;

        // 绘制所有项 — 按 |dist| 降序：远边→中间→选中项(最后画，不被盖住)
        List<Integer> paintOrder = new ArrayList<>();
        for (int i = 0; i < items.size(); i++) paintOrder.add(i);
        // Sorted by descending distance from the effective index, so the farthest items are drawn
        // first and the centred item last, on top of any overlap.
        paintOrder.sort(Comparator.comparingDouble(i -> -Math.abs(i - effectiveIdx)));

        for (int idx : paintOrder) {
            double dist = idx - effectiveIdx;
            double absDist = Math.abs(dist);

            // 透明度与缩放：选中项最不透明，距离越远越透明、越窄
            float alphaFactor;
            double scaleFactor;
            // The bands meet at their edges, so fading and shrinking stay continuous as an item
            // moves; distance 1.0 gives t 0.5, alpha 0.675 and scale 0.775.
            if (absDist <= 0.5) {
                alphaFactor = 1.0f;
                scaleFactor = 1.0;
            } else if (absDist <= 1.5) {
                float t = (float)(1.5 - absDist);
                alphaFactor = 0.35f + 0.65f * t;
                scaleFactor = 0.55 + 0.45 * t;
            } else if (absDist <= 2.5) {
                float t = (float)(2.5 - absDist);
                alphaFactor = 0.10f + 0.25f * t;
                scaleFactor = 0.35 + 0.20 * t;
            } else if (absDist <= 3.5) {
                float t = (float)(3.5 - absDist);
                alphaFactor = 0.04f + 0.06f * t;
                scaleFactor = 0.25 + 0.10 * t;
            } else {
                // Past 3.5 both values keep falling and reach their floors of alpha 0.02 and scale
                // 0.15 at distance 4.5.
                alphaFactor = Math.max(0.02f, 0.04f - 0.02f * (float)(absDist - 3.5));
                scaleFactor = Math.max(0.15, 0.25 - 0.10 * (absDist - 3.5));
            }

            // 65% of the widget width times the scale, never under 50 px; a 200 px widget gives
            // the centred item 130 px.
            int itemW = (int)(w * 0.65 * scaleFactor);
            itemW = Math.max(50, itemW);
            int y = (int) (centerY + dist * step - itemHeight / 2.0);
            int x = (w - itemW) / 2;
            // Items lying wholly above or below the widget are skipped.
            if (y + itemHeight < 0 || y > h) continue;

            boolean isSelected = Math.abs(idx - effectiveIdx) <= 0.5;
            QColor bg = isSelected ? SELECTED_BG : ITEM_BG;
            QColor border = isSelected ? SELECTED_BORDER : ITEM_BORDER;
            QColor fg = isSelected ? QColor.WHITE : TEXT_COLOR;

            // Alpha never drops below 4, so far items stay faintly drawn; 0.02 gives 5.
            int alpha = Math.max(4, Math.min(255, (int)(alphaFactor * 255)));

            p.fillRoundRect(x, y, itemW, itemHeight, borderRadius, bg.withAlpha(alpha));
            p.setColor(border.withAlpha(alpha));
            p.drawRoundRect(x, y, itemW, itemHeight, borderRadius, 1f);
            p.setColor(fg.withAlpha(alpha));
            String text = items.get(idx);
            p.drawCenteredText(text, w / 2, y + itemHeight / 2);
        }

        p.disableClip();
    }
}
