package com.github.zenbetro.qtcraft_api.core.layouts;

import com.github.zenbetro.qtcraft_api.core.QSizePolicy;
import com.github.zenbetro.qtcraft_api.core.geometry.QRect;
import com.github.zenbetro.qtcraft_api.core.geometry.QSize;
import com.github.zenbetro.qtcraft_api.core.widget.QWidget;

/**
 * 盒式布局的共同实现，由 {@link QHBoxLayout} 与 {@link QVBoxLayout} 继承。
 * <p>
 * 沿主轴依次排列条目：每个条目取其理想尺寸，拉伸因子大于 0 的条目（含拉伸项）按因子分享剩余空间。
 * 间距只加在相邻的控件或子布局之间，拉伸项不加间距。空间不足时条目保持理想尺寸，不收缩。
 */
abstract class QBoxLayout extends QLayout {

    QBoxLayout() {
    }

    QBoxLayout(QWidget parent) {
        super(parent);
    }

    /**
     * A method rather than a field, because doArrange may run before a subclass's fields exist.
     */
    abstract boolean isHorizontal();

    private int mainSize(QSize s) {
        return isHorizontal() ? s.width() : s.height();
    }

    private int crossSize(QSize s) {
        return isHorizontal() ? s.height() : s.width();
    }

    /** 拉伸项：既无控件也无子布局 */
    private static boolean isSpacer(Item it) {
        return it.widget == null && it.subLayout == null;
    }

    /** 隐藏或已移除的控件不占空间与间距 */
    private boolean takesSpace(Item it) {
        return it.widget == null || it.widget.isVisible() && isChild(it.widget);
    }

    /** 未指定拉伸因子的控件取其尺寸策略在主轴方向的拉伸因子 */
    private int stretch(Item it) {
        if (it.stretch != 0 || it.widget == null) return it.stretch;
        QSizePolicy policy = it.widget.sizePolicy();
        return isHorizontal() ? policy.horizontalStretch() : policy.verticalStretch();
    }

    private QSize itemSizeHint(Item it) {
        return it.widget != null ? childSizeHint(it.widget) : it.subLayout.sizeHint();
    }

    // --- 尺寸 ---

    @Override
    protected QSize calculateSizeHint() {
        // Example (horizontal): hints 40x20 and 60x24, spacing 6, margins 12 each side give
        // 40 + 6 + 60 + 24 = 130 by 24 + 24 = 48.
        int main = 0;
        int cross = 0;
        int count = 0;
        for (Item it : items) {
            if (!takesSpace(it) || isSpacer(it)) continue;
            QSize hint = itemSizeHint(it);
            main += mainSize(hint);
            cross = Math.max(cross, crossSize(hint));
            count++;
        }
        if (count > 1) main += spacing * (count - 1);
        return isHorizontal()
                ? new QSize(main + contentsMargins.horizontal(), cross + contentsMargins.vertical())
                : new QSize(cross + contentsMargins.horizontal(), main + contentsMargins.vertical());
    }

    // --- 布局排列 ---

    @Override
    protected void doArrange(QRect rect) {
        boolean horizontal = isHorizontal();
        int innerX = rect.x() + contentsMargins.left();
        int innerY = rect.y() + contentsMargins.top();
        int innerW = Math.max(0, rect.width() - contentsMargins.horizontal());
        int innerH = Math.max(0, rect.height() - contentsMargins.vertical());
        int availMain = horizontal ? innerW : innerH;
        int availCross = horizontal ? innerH : innerW;

        // Items without stretch keep their natural size; the rest of the space is shared by
        // stretch. Example: avail 200, spacing 6, a fixed item of 50 and items of stretch 1 and 2
        // leave 200 - 50 - 12 = 138, 46 per unit, so the stretch items get 46 and 92.
        int fixed = 0;
        int totalStretch = 0;
        int count = 0;
        for (Item it : items) {
            if (!takesSpace(it)) continue;
            totalStretch += stretch(it);
            if (!isSpacer(it)) count++;
            if (stretch(it) == 0 && !isSpacer(it)) fixed += mainSize(itemSizeHint(it));
        }
        int leftover = Math.max(0, availMain - fixed - spacing * Math.max(0, count - 1));
        // Integer division drops the remainder, as in QFormLayout.
        int perStretch = totalStretch > 0 ? leftover / totalStretch : 0;

        int pos = horizontal ? innerX : innerY;
        boolean first = true;
        for (Item it : items) {
            if (!takesSpace(it)) continue;
            if (isSpacer(it)) {
                pos += perStretch * it.stretch;
                continue;
            }
            if (!first) pos += spacing;
            first = false;

            QSize hint = itemSizeHint(it);
            int size = stretch(it) > 0 ? perStretch * stretch(it) : mainSize(hint);
            // A stretched widget keeps within its minimum and maximum, so the next item starts
            // right after the size it really gets.
            if (it.widget != null) {
                size = Math.max(mainSize(it.widget.minimumSize()), Math.min(mainSize(it.widget.maximumSize()), size));
            }
            int crossPos = horizontal ? innerY : innerX;
            int crossLen = availCross;
            if (it.alignment != 0) {
                // The cross-axis bits, brought to 1 = start and 2 = end: 0x10/0x20 (top/bottom)
                // in a row, 1/2 (left/right) in a column; anything else centres.
                int bits = (horizontal ? it.alignment >> 4 : it.alignment) & 3;
                crossLen = Math.min(availCross, crossSize(hint));
                if (bits == 2) {
                    crossPos += availCross - crossLen;
                } else if (bits != 1) {
                    crossPos += (availCross - crossLen) / 2;
                }
            }
            QRect r = horizontal
                    ? new QRect(pos, crossPos, size, crossLen)
                    : new QRect(crossPos, pos, crossLen, size);
            if (it.widget != null) {
                it.widget.setGeometry(r);
            } else {
                it.subLayout.arrange(r);
            }
            pos += size;
        }
    }
}
