/*
 * Builds a grid of inventory slot widgets for a menu, one QSlot per consecutive menu slot index
 * from startIndex, and reports that index range and its transfer settings through IContainer. The
 * constructor registers the container with the menu first. It then places each slot in row-major
 * order with a fixed gap, adds it as a child, and fixes its own size to the grid's bounds. The
 * transfer targets and slot group are plain fields that are set fluently and read back through the
 * interface.
 */
package com.github.zenbetro.qtcraft_api.core.widget.container;

import com.github.zenbetro.qtcraft_api.core.geometry.QSize;
import com.github.zenbetro.qtcraft_api.core.slot.IContainer;
import com.github.zenbetro.qtcraft_api.core.widget.QWidget;
import com.github.zenbetro.qtcraft_api.core.widget.input.QSlot;
import com.github.zenbetro.qtcraft_api.menu.QBaseMenu;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class QContainer extends QWidget implements IContainer {
    /**
     * Slot edge length used by the four-argument constructor.
     */
    public static final int DEFAULT_SLOT_SIZE = 18;
    public static final int SLOT_GAP = 2;

    private final List<QSlot> slots = new ArrayList<>();
    private final int startIndex;
    private final int slotCount;
    private final int slotsPerRow;
    private final int slotSize;
    private String slotGroup;
    /**
     * Starts as an empty immutable list, so transferTargets() has a list to return before any
     * setter runs.
     */
    private List<IContainer> transferTargets = List.of();

    public QContainer(QBaseMenu menu, int startIndex, int slotCount, int slotsPerRow) {
        this(menu, startIndex, slotCount, slotsPerRow, DEFAULT_SLOT_SIZE);
    }

    public QContainer(QBaseMenu menu, int startIndex, int slotCount, int slotsPerRow, int slotSize) {
        this.startIndex = startIndex;
        this.slotCount = slotCount;
        this.slotsPerRow = slotsPerRow;
        this.slotSize = slotSize;

        menu.registerContainer(this);

        // cols is capped at slotCount, so a short single row is not padded out. rows is a ceiling
        // division: 10 slots at 9 per row gives cols 9 and rows 2. slotsPerRow must be positive
        // because it is a divisor here and in the loop.
        int cols = Math.min(slotsPerRow, slotCount);
        int rows = (slotCount + slotsPerRow - 1) / slotsPerRow;

        for (int i = 0; i < slotCount; i++) {
            QSlot slot = new QSlot(menu, startIndex + i);
            // Row-major placement: with 9 per row and size 18, slot i=10 lands at (1*20, 1*20) =
            // (20, 20).
            int sx = (i % slotsPerRow) * (slotSize + SLOT_GAP);
            int sy = (i / slotsPerRow) * (slotSize + SLOT_GAP);
            slot.move(sx, sy);
            slots.add(slot);
            addWidget(slot);
        }

        // Subtracting one SLOT_GAP drops the trailing gap, so 9 columns of 18 give 9*20-2 = 178.
        // Math.max keeps the size at least 1 when slotCount is 0.
        setFixedSize(Math.max(1, cols * (slotSize + SLOT_GAP) - SLOT_GAP),
                     Math.max(1, rows * (slotSize + SLOT_GAP) - SLOT_GAP));
    }

    /**
     * index is a position within this grid counted from 0, not a menu slot index. Out-of-range
     * values return null.
     */
    public QSlot slot(int index) {
        return index >= 0 && index < slots.size() ? slots.get(index) : null;
    }

    public List<QSlot> slots() {
        return Collections.unmodifiableList(slots);
    }

    @Override
    public int startIndex() { return startIndex; }

    public int slotCount() { return slotCount; }
    public int slotsPerRow() { return slotsPerRow; }
    public int slotSize() { return slotSize; }

    // ── Transfer ─────────────────────────────────────────

    @Override
    public String slotGroup() { return slotGroup; }

    @Override
    public List<? extends IContainer> transferTargets() { return transferTargets; }

    /**
     * Keeps the caller's list object itself, so later changes to it are seen through
     * transferTargets().
     */
    public QContainer setTransferTargets(List<IContainer> targets) {
        this.transferTargets = targets;
        return this;
    }

    /**
     * List.of copies the varargs into an immutable list and throws NullPointerException on a null
     * element.
     */
    public QContainer transferTo(IContainer... targets) {
        this.transferTargets = List.of(targets);
        return this;
    }

    public QContainer setSlotGroup(String group) {
        this.slotGroup = group;
        return this;
    }

    @Override
    public boolean containsSlot(int slotIndex) {
        // Half-open range over menu indices: startIndex 36 with slotCount 27 accepts 36 through
        // 62.
        return slotIndex >= startIndex && slotIndex < startIndex + slotCount;
    }

    @Override
    public int endSlotIndex() {
        // With slotCount 0 this gives startIndex - 1.
        return startIndex + slotCount - 1;
    }

    public void setClickHandler(QSlot.ClickHandler handler) {
        for (QSlot slot : slots) {
            slot.setClickHandler(handler);
        }
    }

    @Override
    public QSize sizeHint() {
        // Reports the current size, which the constructor fixed to the grid bounds.
        return new QSize(width(), height());
    }
}
