/*
 * Draws one Minecraft item stack, optionally scaled and centered in the widget, with a tooltip
 * built from the stack. Setters store the stack or a flag and request a repaint; paintEvent reads
 * them to decide which render calls to make.
 */
package com.github.zenbetro.qtcraft_api.core.widget.info;

import com.github.zenbetro.qtcraft_api.core.events.QPaintEvent;
import com.github.zenbetro.qtcraft_api.core.geometry.QSize;
import com.github.zenbetro.qtcraft_api.core.painting.QPainter;
import com.github.zenbetro.qtcraft_api.core.widget.QWidget;
import com.github.zenbetro.qtcraft_api.util.WidgetTooltip;

import net.minecraft.world.item.ItemStack;

/**
 * 物品栈渲染显示组件。
 *
 * <pre>{@code
 * QItemWidget iw = new QItemWidget(new ItemStack(Items.DIAMOND_SWORD));
 * iw.setShowCount(true);
 * iw.setFixedSize(32, 32);
 *
 * QItemWidget iw2 = new QItemWidget(ItemStack.EMPTY);
 * iw2.setShowGlint(true);
 * }</pre>
 */
public class QItemWidget extends QWidget {

    /**
     * Never null, because setItemStack replaces null with ItemStack.EMPTY; an empty stack paints
     * nothing.
     */
    private ItemStack itemStack = ItemStack.EMPTY;
    private boolean showCount = true;
    private boolean showDurability = true;
    private boolean showGlint = true;
    /**
     * Base item edge in unscaled pixels, used for centering and for the size hint.
     */
    private int itemSize = 16;
    private float scale = 1f;

    public QItemWidget() {
        setFocusPolicy(FocusPolicy.NoFocus);
    }

    public QItemWidget(ItemStack stack) {
        this();
        setItemStack(stack);
    }

    public ItemStack itemStack() { return itemStack; }

    public void setItemStack(ItemStack stack) {
        this.itemStack = stack != null ? stack : ItemStack.EMPTY;
        // The tooltip is rebuilt from the stored stack on every change, including EMPTY.
        setToolTip(WidgetTooltip.create(this.itemStack));
        update();
    }

    public boolean showCount() { return showCount; }
    public void setShowCount(boolean v) { this.showCount = v; update(); }

    public boolean showDurability() { return showDurability; }
    public void setShowDurability(boolean v) { this.showDurability = v; update(); }

    public boolean showGlint() { return showGlint; }
    public void setShowGlint(boolean v) { this.showGlint = v; update(); }

    public float scale() { return scale; }
    /**
     * Clamped to 0.25..4: setScale(10) stores 4 and setScale(0.1f) stores 0.25.
     */
    public void setScale(float s) { this.scale = Math.max(0.25f, Math.min(4f, s)); update(); }

    @Override
    protected void paintEvent(QPaintEvent event) {
        QPainter painter = event.painter();
        if (painter == null) return;
        if (itemStack.isEmpty()) return;

        float s = scale;
        // The scale is wrapped in push/pop so it does not leak into later painting, and the
        // offsets below are in scaled units.
        if (s != 1f) { painter.push(); painter.scale(s, s); }

        int renderX = 0, renderY = 0;
        // Centers only when the widget is wider than the scaled item. Width 40 at scale 2 gives
        // (40/2 - 16)/2 = 2, which is 4 screen pixels on each side of the 32-pixel item.
        if (width() > itemSize * s) renderX = (int)((width() / s - itemSize) / 2f);
        if (height() > itemSize * s) renderY = (int)((height() / s - itemSize) / 2f);

        painter.renderItemStack(itemStack, renderX, renderY);
        if (showGlint && itemStack.hasFoil()) painter.renderItemStack(itemStack, renderX, renderY);
        // Either flag alone triggers the single decoration call for the stack.
        if (showCount || showDurability) painter.renderItemDecorations(itemStack, renderX, renderY);

        if (s != 1f) painter.pop();
    }

    @Override
    public QSize sizeHint() {
        // The scaled edge is truncated: scale 1.5 gives 24x24 and scale 0.3 gives 4x4.
        int s = (int)(itemSize * scale);
        return new QSize(s, s);
    }
}
