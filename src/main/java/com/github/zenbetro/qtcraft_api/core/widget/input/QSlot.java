/*
 * Draws an 18×18 inventory slot for one item and turns mouse clicks on it into item moves. All
 * item reads and writes go through a SlotAccessor. Slot index and menu slot count choose one of
 * three click paths. A result slot copies its stack into the player's inventory. A slot inside the
 * menu's range is left entirely to the click handler. Any other slot moves items itself: with the
 * selected hotbar stack when WidgetEventPacket.player is set, otherwise with the local player's
 * carried cursor stack. A per-instance handler takes precedence over the static default shared by
 * every QSlot.
 */
package com.github.zenbetro.qtcraft_api.core.widget.input;

import com.github.zenbetro.qtcraft_api.core.events.QMouseEvent;
import com.github.zenbetro.qtcraft_api.core.events.QPaintEvent;
import com.github.zenbetro.qtcraft_api.core.geometry.QSize;
import com.github.zenbetro.qtcraft_api.core.painting.QColor;
import com.github.zenbetro.qtcraft_api.core.painting.QPainter;
import com.github.zenbetro.qtcraft_api.core.slot.MenuSlotAccessor;
import com.github.zenbetro.qtcraft_api.core.slot.SlotAccessor;
import com.github.zenbetro.qtcraft_api.core.widget.QWidget;
import com.github.zenbetro.qtcraft_api.network.WidgetEventPacket;
import com.github.zenbetro.qtcraft_api.util.Utils;

import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.item.ItemStack;

public class QSlot extends QWidget {

    /**
     * Every item read and write goes through this accessor; the widget keeps no copy of the stack.
     */
    private final SlotAccessor accessor;
    /**
     * Together with slotIndex this decides the click path; accessors that are not menu-backed get
     * 0 and -1, so the range check in mousePressEvent always fails for them.
     */
    private final int menuSlotCount;
    private final int slotIndex;

    /**
     * With a 16-pixel item centred in an 18-pixel slot, the item starts at (18 - 16) / 2 = 1,
     * inside a one-pixel frame.
     */
    private static final int SLOT_SIZE = 18;
    private static final QColor SLOT_BG = new QColor(0xFF8B8B8B);
    private static final QColor SLOT_INNER = new QColor(0xFF6B6B6B);
    private static final QColor HOVER_BORDER = new QColor(0xFFFFFF00);

    @FunctionalInterface
    public interface ClickHandler {
        /**
         * On result slots and on slots outside the menu range, returning true consumes the click;
         * for in-range menu slots the return value is ignored.
         */
        boolean onClick(int slotIndex, int button, boolean shift);
    }

    /**
     * Static, so one assignment affects every QSlot that has no handler of its own.
     */
    private static ClickHandler defaultClickHandler;

    public static void setDefaultClickHandler(ClickHandler handler) {
        defaultClickHandler = handler;
    }

    public QSlot(AbstractContainerMenu menu, int slotIndex, boolean isOutput) {
        this.accessor = new MenuSlotAccessor(menu, slotIndex, isOutput);
        // Copied once at construction, so slots added to the menu later count as out of range.
        this.menuSlotCount = menu.slots.size();
        this.slotIndex = slotIndex;
        setFixedSize(SLOT_SIZE, SLOT_SIZE);
    }

    public QSlot(AbstractContainerMenu menu, int slotIndex) {
        this(menu, slotIndex, false);
    }

    public QSlot(SlotAccessor accessor) {
        this.accessor = accessor;
        if (accessor instanceof MenuSlotAccessor msa) {
            this.slotIndex = msa.getSlotIndex();
            this.menuSlotCount = msa.getSlotCount();
        } else {
            this.menuSlotCount = 0;
            this.slotIndex = -1;
        }
        setFixedSize(SLOT_SIZE, SLOT_SIZE);
    }

    public int slotIndex() { return slotIndex; }
    public ItemStack itemStack() { return accessor.getItem(); }

    public void setClickHandler(ClickHandler handler) {
        this.clickHandler = handler;
    }

    private ClickHandler clickHandler;

    @Override
    protected void paintEvent(QPaintEvent event) {
        QPainter painter = event.painter();
        if (painter == null) return;

        // The smaller side is used so the frame stays square if the widget is not square.
        int s = Math.min(width(), height());

        painter.fillRect(0, 0, s, s, SLOT_BG);
        painter.fillRect(1, 1, s - 2, s - 2, SLOT_INNER);

        // Extra outline marking result slots; at s = 18 it is drawn at (3, 3) with size 11.
        if (accessor.isResultSlot()) {
            painter.setColor(new QColor(0xFF444444));
            painter.drawRect(3, 3, s - 7, s - 7);
        }

        ItemStack stack = accessor.getItem();
        int itemX = (width() - 16) / 2;
        int itemY = (height() - 16) / 2;
        if (!stack.isEmpty()) {
            painter.renderItemStack(stack, itemX, itemY);
            painter.renderItemDecorations(stack, itemX, itemY);
        }

        if (isHovered()) {
            painter.setColor(HOVER_BORDER);
            painter.drawRect(0, 0, s, s, HOVER_BORDER);
        }
    }

    @Override
    protected void mousePressEvent(QMouseEvent event) {
        boolean right = event.button() == QMouseEvent.Button.Right;
        boolean left = event.button() == QMouseEvent.Button.Left;

        // Buttons other than left and right are accepted but do nothing, so they do not reach
        // other widgets.
        if (!left && !right) {
            event.accept();
            return;
        }

        // Right click maps to 1 and left click to 0; shift is always passed as false.
        int btn = right ? 1 : 0;
        ClickHandler handler = clickHandler != null ? clickHandler : defaultClickHandler;

        // On a result slot, a handler returning true consumes the click. Otherwise the whole stack
        // is copied into the player's inventory and onTake runs, unless none of it fitted. What did
        // not fit is placed back as the game places items back (dropped by the player).
        if (accessor.isResultSlot()) {
            if (handler != null && handler.onClick(slotIndex, btn, false)) {
            } else {
                ItemStack stack = accessor.getItem();
                if (!stack.isEmpty()) {
                    Player player = WidgetEventPacket.player;
                    if (player == null) {
                        player = Utils.safeGetLocalPlayer();
                        if (player == null) return;
                    }
                    // The copy leaves the slot's own stack untouched until onTake. Whatever add
                    // leaves in taken is what placeItemBackInInventory receives.
                    ItemStack taken = stack.copy();
                    if (player.getInventory().add(taken)) {
                        player.getInventory().placeItemBackInInventory(taken);
                        accessor.onTake();
                        update();
                    }
                }
            }
        } else if (slotIndex >= 0 && slotIndex < menuSlotCount) {
            if (handler != null) {
                handler.onClick(slotIndex, btn, false);
            }
        } else {
            if (handler != null && handler.onClick(slotIndex, btn, false)) {
            } else {
                // With WidgetEventPacket.player set, the click acts on that player's selected
                // hotbar stack. Otherwise it uses the local player and the menu's carried stack,
                // and returns early if there is no player.
                Player player = WidgetEventPacket.player;
                if (player == null) {
                    player = Utils.safeGetLocalPlayer();
                    if (player == null) return;
                    handleClientClick(player, right);
                } else {
                    handleBlockClick(player, right);
                }
            }
        }
        event.accept();
    }

    /**
     * Right click with an item in the slot takes one item. It is merged into the hand if it is the
     * same item with the same components and below max size, otherwise added to the inventory, or
     * left in the slot when the inventory has no room. Right click on an empty slot places one held
     * item. Left click picks up, places or swaps whole stacks. The held item is placed only if
     * accessor.mayPlace accepts it.
     */
    private void handleBlockClick(Player player, boolean right) {
        Inventory inv = player.getInventory();
        // held is the live selected stack, so grow and shrink on it change the inventory directly.
        ItemStack held = inv.getSelected();
        ItemStack current = accessor.getItem();

        if (right) {
            if (!current.isEmpty()) {
                ItemStack taken = current.copy();
                taken.setCount(1);
                ItemStack remaining = current.copy();
                remaining.shrink(1);
                // The slot is reduced before the taken item is placed. If no place is found, the
                // untouched current stack is written back.
                accessor.setItem(remaining.isEmpty() ? ItemStack.EMPTY : remaining);
                if (held.isEmpty()) {
                    inv.setItem(inv.selected, taken);
                } else if (ItemStack.isSameItemSameComponents(held, taken) && held.getCount() < held.getMaxStackSize()) {
                    held.grow(1);
                } else if (!inv.add(taken)) {
                    // No room in the inventory: the item stays in the slot.
                    accessor.setItem(current);
                }
            } else if (!held.isEmpty() && accessor.mayPlace(held)) {
                ItemStack one = held.copy();
                one.setCount(1);
                accessor.setItem(one);
                held.shrink(1);
                // When a place empties the hand, the selected slot is set to EMPTY explicitly.
                if (held.isEmpty()) inv.setItem(inv.selected, ItemStack.EMPTY);
            }
        } else {
            if (!current.isEmpty() && held.isEmpty()) {
                accessor.setItem(ItemStack.EMPTY);
                inv.setItem(inv.selected, current);
            } else if (current.isEmpty() && !held.isEmpty()) {
                if (accessor.mayPlace(held)) {
                    // A left-click place moves the whole held stack; no count is split off.
                    accessor.setItem(held.copy());
                    inv.setItem(inv.selected, ItemStack.EMPTY);
                }
            } else if (!current.isEmpty() && !held.isEmpty() && accessor.mayPlace(held)) {
                // A swap does not merge matching items. For example, slot 5 stone and hand 3 dirt
                // become slot 3 dirt and hand 5 stone.
                accessor.setItem(held.copy());
                inv.setItem(inv.selected, current);
            }
        }
        update();
    }

    /**
     * Same rules as handleBlockClick, but the hand is the menu's carried cursor stack set through
     * setCarried, with the player's inventory as the overflow target on right click.
     */
    private void handleClientClick(Player player, boolean right) {
        Inventory inv = player.getInventory();
        AbstractContainerMenu menu = player.containerMenu;
        ItemStack held = menu.getCarried();
        ItemStack current = accessor.getItem();

        if (right) {
            if (!current.isEmpty()) {
                ItemStack taken = current.copy();
                taken.setCount(1);
                ItemStack remaining = current.copy();
                remaining.shrink(1);
                accessor.setItem(remaining.isEmpty() ? ItemStack.EMPTY : remaining);
                if (held.isEmpty()) {
                    menu.setCarried(taken);
                } else if (ItemStack.isSameItemSameComponents(held, taken) && held.getCount() < held.getMaxStackSize()) {
                    // The carried stack is grown in place, so the menu sees the change without a
                    // setCarried call.
                    held.grow(1);
                } else if (!inv.add(taken)) {
                    // No room in the inventory: the item stays in the slot.
                    accessor.setItem(current);
                }
            } else if (!held.isEmpty() && accessor.mayPlace(held)) {
                ItemStack one = held.copy();
                one.setCount(1);
                accessor.setItem(one);
                held.shrink(1);
                if (held.isEmpty()) menu.setCarried(ItemStack.EMPTY);
            }
        } else {
            if (!current.isEmpty() && held.isEmpty()) {
                accessor.setItem(ItemStack.EMPTY);
                menu.setCarried(current);
            } else if (current.isEmpty() && !held.isEmpty()) {
                if (accessor.mayPlace(held)) {
                    accessor.setItem(held.copy());
                    menu.setCarried(ItemStack.EMPTY);
                }
            } else if (!current.isEmpty() && !held.isEmpty() && accessor.mayPlace(held)) {
                accessor.setItem(held.copy());
                menu.setCarried(current);
            }
        }
        // Repaints so the slot shows the new stack at once.
        update();
    }

    @Override
    protected void mouseReleaseEvent(QMouseEvent event) {
        // The release is consumed with no action; all work happens on press.
        event.accept();
    }

    @Override
    public QSize sizeHint() {
        // Matches the fixed size set in the constructors.
        return new QSize(SLOT_SIZE, SLOT_SIZE);
    }
}
