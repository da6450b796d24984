/*
 * Checks how items move in a menu of a chest, the player's inventory and a two-input press, shown
 * by a QContainerWidgetScreen. It covers plain and shift clicks, taking a crafted result, the
 * areas JEI is told to avoid, and QSlots bound to slots outside the menu. Each test gets a new
 * player, menu and screen. Afterwards the screen is closed, and the static Screen.modifiers and
 * WidgetEventPacket.player are reset, because some tests set them and they would outlive the test.
 * A click is a press and release at a slot's local (4, 4), mapped to screen coordinates.
 */
package com.github.zenbetro.qtcraft_api.menu;

import static org.junit.jupiter.api.Assertions.*;

import com.github.zenbetro.qtcraft_api.client.screen.QContainerWidgetScreen;
import com.github.zenbetro.qtcraft_api.compat.jei.QtCraftJeiPlugin;
import com.github.zenbetro.qtcraft_api.core.events.QEvent;
import com.github.zenbetro.qtcraft_api.core.events.QMouseEvent;
import com.github.zenbetro.qtcraft_api.core.geometry.QPoint;
import com.github.zenbetro.qtcraft_api.core.layouts.QHBoxLayout;
import com.github.zenbetro.qtcraft_api.core.layouts.QVBoxLayout;
import com.github.zenbetro.qtcraft_api.core.slot.AbstractCraftSlotContainer;
import com.github.zenbetro.qtcraft_api.core.slot.ChestSlotContainer;
import com.github.zenbetro.qtcraft_api.core.slot.SlotAccessor;
import com.github.zenbetro.qtcraft_api.core.widget.QWidget;
import com.github.zenbetro.qtcraft_api.core.widget.container.QContainer;
import com.github.zenbetro.qtcraft_api.core.widget.container.QMainWindow;
import com.github.zenbetro.qtcraft_api.core.widget.input.QSlot;
import com.github.zenbetro.qtcraft_api.network.WidgetEventPacket;

import com.mojang.blaze3d.platform.Window;

import java.util.ArrayList;
import java.util.List;

import mezz.jei.api.gui.handlers.IGuiContainerHandler;
import mezz.jei.api.registration.IGuiHandlerRegistration;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.Rect2i;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.lwjgl.glfw.GLFW;

class QBaseMenuTest {
    /**
     * The tests compare these items with ==, so each must be the same instance throughout.
     */
    static final Item STONE = new Item(ResourceLocation.fromNamespaceAndPath("test", "stone"));
    static final Item LOG = new Item(ResourceLocation.fromNamespaceAndPath("test", "log"));
    static final Item PLANK = new Item(ResourceLocation.fromNamespaceAndPath("test", "plank"));

    /** Two inputs, the first for logs only; while both hold something the result is 4 planks. */
    static class Press extends AbstractCraftSlotContainer {
        /**
         * A container of 3 holds two inputs and one result.
         */
        Press() { super(new SimpleContainer(3), 2); }

        @Override
        public void onContainerChanged() {
            // Both inputs non-empty gives 4 planks; one empty gives an empty result. For example,
            // 3 logs and 3 logs give 4 planks.
            boolean full = !container.getItem(0).isEmpty() && !container.getItem(1).isEmpty();
            setResult(full ? new ItemStack(PLANK, 4) : ItemStack.EMPTY);
        }

        @Override
        protected boolean mayPlaceInput(int index, ItemStack stack) {
            // Only input 0 is limited to logs; input 1 takes any stack, which lets shift-clicked
            // stone land in slot 46.
            return index != 0 || stack.getItem() == LOG;
        }
    }

    /** Slots 0-8 a chest, 9-44 the player's inventory, 45-47 the press (result 47). */
    static class TestMenu extends QBaseMenu {
        final SimpleContainer chest = new SimpleContainer(9);
        final Press press = new Press();

        TestMenu(Inventory inv) {
            super(null, 1, inv);
            // The order of these attach calls sets the slot numbers. The ranges TestScreen passes
            // to QContainer rely on it: 0 for the chest, 9 for the inventory, 45 for the press.
            new ChestSlotContainer(chest, 9).attach(this);
            // The inventory's 36 slots follow the chest, so the test's inventory slot i and inv(i)
            // are the same stack.
            new ChestSlotContainer(inv, 36).attach(this);
            press.attach(this);
        }

        @Override
        public boolean stillValid(Player player) { return true; }
    }

    static class TestScreen extends QContainerWidgetScreen<TestMenu> {
        QContainer chest, inventory, press;

        TestScreen(TestMenu menu, Inventory inv) { super(menu, inv, Component.literal("test")); }

        @Override
        protected QMainWindow createRootWindow() {
            QMainWindow win = new QMainWindow();
            QWidget body = new QWidget();
            QVBoxLayout layout = new QVBoxLayout(body);
            // The first slot and the slot count of each QContainer match TestMenu's ranges.
            chest = new QContainer(menu, 0, 9, 9);
            inventory = new QContainer(menu, 9, 36, 9);
            press = new QContainer(menu, 45, 3, 3);
            // Shift-click targets: the chest sends to the inventory, and the inventory sends to
            // the press first, then the chest.
            chest.transferTo(inventory);
            inventory.transferTo(press, chest);
            layout.addWidget(chest);
            layout.addWidget(inventory);
            layout.addWidget(press);
            win.setCentralWidget(body);
            // The JEI test expects exactly this rectangle as the area to keep out of.
            win.setGeometry(60, 20, 200, 200);
            return win;
        }
    }

    /** A slot of its own that takes logs only. */
    static class LogSlot implements SlotAccessor {
        final SimpleContainer box = new SimpleContainer(1);
        @Override public ItemStack getItem() { return box.getItem(0); }
        @Override public void setItem(ItemStack stack) { box.setItem(0, stack); }
        /**
         * Only logs may be placed here, so the rejection tests use stone.
         */
        @Override public boolean mayPlace(ItemStack stack) { return stack.getItem() == LOG; }
        @Override public int getMaxStackSize() { return 64; }
    }

    /** Slots that are not slots of the menu, so QSlot moves the items itself. */
    static class SlotScreen extends QContainerWidgetScreen<TestMenu> {
        /**
         * The screen owns this press and log slot; neither is attached to the menu.
         */
        final Press press = new Press();
        final LogSlot logs = new LogSlot();
        QSlot result, logSlot;

        SlotScreen(TestMenu menu, Inventory inv) { super(menu, inv, Component.literal("test")); }

        @Override
        protected QMainWindow createRootWindow() {
            QMainWindow win = new QMainWindow();
            QWidget body = new QWidget();
            QHBoxLayout layout = new QHBoxLayout(body);
            // The result slot shows the press's output 0.
            result = new QSlot(press.output(0));
            logSlot = new QSlot(logs);
            layout.addWidget(result);
            layout.addWidget(logSlot);
            win.setCentralWidget(body);
            win.setGeometry(60, 20, 100, 40);
            return win;
        }
    }

    final Minecraft mc = new Minecraft(new Window(0L, 320, 240));
    TestMenu menu;
    TestScreen screen;

    @BeforeEach
    void open() {
        // Each test starts with a new player in a new client level.
        mc.player = new LocalPlayer(new ClientLevel());
        menu = new TestMenu(mc.player.getInventory());
        screen = new TestScreen(menu, mc.player.getInventory());
        mc.setScreen(screen);
    }

    @AfterEach
    void close() {
        mc.setScreen(null);
        // Shift tests set this static field; it is reset so the next test does not start with
        // shift held.
        Screen.modifiers = 0;
        WidgetEventPacket.player = null;
    }

    private void click(QContainer c, int i, int button) {
        click(c.slot(i), button);
    }

    private void click(QSlot slot, int button) {
        QPoint p = slot.mapToGlobal(new QPoint(4, 4));
        // The helper uses mc.screen, so it works for TestScreen and SlotScreen alike.
        mc.screen.mouseClicked(p.x(), p.y(), button);
        mc.screen.mouseReleased(p.x(), p.y(), button);
    }

    private SlotScreen slotScreen() {
        // The player's open menu is made this menu, whose carried stack the SlotScreen tests set
        // and read.
        mc.player.containerMenu = menu;
        SlotScreen slots = new SlotScreen(menu, mc.player.getInventory());
        mc.setScreen(slots);
        return slots;
    }

    private ItemStack inv(int i) { return mc.player.getInventory().getItem(i); }

    @Test
    void clickMovesAnItemAndShiftClickMovesAStack() {
        // A plain left click on chest slot 0 picks up all 10 stone.
        menu.chest.setItem(0, new ItemStack(STONE, 10));
        click(screen.chest, 0, 0);
        assertEquals(10, menu.getCarried().getCount());
        // A left click on the empty inventory slot 4 puts down the whole held stack.
        click(screen.inventory, 4, 0);
        assertTrue(menu.getCarried().isEmpty());
        assertEquals(10, inv(4).getCount());

        // Shift-click: the 60 go onto the 10 first, then into the first empty slot.
        menu.chest.setItem(1, new ItemStack(STONE, 60));
        Screen.modifiers = GLFW.GLFW_MOD_SHIFT;
        click(screen.chest, 1, 0);
        assertTrue(menu.chest.getItem(1).isEmpty());
        assertEquals(64, inv(4).getCount());
        assertEquals(6, inv(0).getCount());

        // From the inventory the stack goes to the press first, past its logs-only first input.
        click(screen.inventory, 0, 0);
        assertTrue(menu.getSlot(45).getItem().isEmpty());
        assertEquals(6, menu.getSlot(46).getItem().getCount());
        assertTrue(menu.getSlot(47).getItem().isEmpty());
    }

    @Test
    void craftingResultIsTakenByClickAndByShiftClick() {
        // Setting both inputs fires onContainerChanged, which fills the result with 4 planks.
        menu.getSlot(45).set(new ItemStack(LOG, 3));
        menu.getSlot(46).set(new ItemStack(LOG, 3));
        assertEquals(4, menu.getSlot(47).getItem().getCount());

        // Taking the result puts 4 planks on the cursor and uses one log from each input (3
        // becomes 2). Both inputs still hold logs, so the result refills to 4.
        click(screen.press, 2, 0);
        assertEquals(4, menu.getCarried().getCount());
        assertEquals(2, menu.getSlot(45).getItem().getCount());
        assertEquals(4, menu.getSlot(47).getItem().getCount());

        // Shift-click crafts until the inputs run out: two more rounds, 8 planks into the inventory.
        Screen.modifiers = GLFW.GLFW_MOD_SHIFT;
        // With 2 logs in each input, shift-click crafts twice and puts 2 × 4 = 8 planks in the
        // inventory's slot 0.
        click(screen.press, 2, 0);
        assertTrue(menu.getSlot(45).getItem().isEmpty());
        assertTrue(menu.getSlot(47).getItem().isEmpty());
        assertEquals(8, inv(0).getCount());

        // With one input filled there is no result; a shift-click on the empty result consumes nothing.
        menu.getSlot(45).set(new ItemStack(LOG, 11));
        // Slot 46 is now empty, so there is no result, and the 11 logs and the 8 planks stay as
        // they are.
        click(screen.press, 2, 0);
        assertEquals(11, menu.getSlot(45).getItem().getCount());
        assertEquals(8, inv(0).getCount());
    }

    @Test
    void jeiKeepsOutOfTheOpenScreensWindow() {
        List<IGuiContainerHandler<?>> handlers = new ArrayList<>();
        // This registration only records the handlers. It also asserts that the registered screen
        // class matches TestScreen.
        new QtCraftJeiPlugin().registerGuiHandlers(new IGuiHandlerRegistration() {
            @Override
            public <T extends AbstractContainerScreen<?>> void addGenericGuiContainerHandler(
                    Class<? extends T> screenClass, IGuiContainerHandler<?> handler) {
                assertTrue(screenClass.isInstance(screen));
                handlers.add(handler);
            }
        });
        // Raw types are needed because the stored handler's type parameter is a wildcard.
        @SuppressWarnings({"unchecked", "rawtypes"})
        List<Rect2i> areas = ((IGuiContainerHandler) handlers.get(0)).getGuiExtraAreas(screen);
        Rect2i r = areas.get(0);
        // The area is the root window's geometry as set in createRootWindow.
        assertEquals(List.of(60, 20, 200, 200), List.of(r.getX(), r.getY(), r.getWidth(), r.getHeight()));

        // Once the screen is closed, the same screen object must yield no areas.
        mc.setScreen(null);
        @SuppressWarnings({"unchecked", "rawtypes"})
        List<Rect2i> none = ((IGuiContainerHandler) handlers.get(0)).getGuiExtraAreas(screen);
        assertTrue(none.isEmpty());
    }

    @Test
    void aTakeWithNoRoomInTheInventoryLosesNothing() {
        SlotScreen slots = slotScreen();
        // All 36 inventory slots are filled with 64 stone, leaving no room anywhere.
        for (int i = 0; i < 36; i++) mc.player.getInventory().setItem(i, new ItemStack(STONE, 64));
        slots.press.input(0).setItem(new ItemStack(LOG, 1));
        slots.press.input(1).setItem(new ItemStack(LOG, 1));
        // After the click both inputs keep their log and the 4-plank result is still there, so
        // nothing was consumed.
        click(slots.result, 0);
        assertEquals(1, slots.press.input(0).getItem().getCount());
        assertEquals(4, slots.press.output(0).getItem().getCount());

        // Right click takes one log; held stone cannot take it and the inventory has no room.
        slots.logs.setItem(new ItemStack(LOG, 3));
        // 5 stone are held while the log slot holds 3 logs.
        menu.setCarried(new ItemStack(STONE, 5));
        click(slots.logSlot, 1);
        // The right-clicked log slot still holds 3 logs.
        assertEquals(3, slots.logs.getItem().getCount());
    }

    @Test
    void aSlotNeverTakesAStackItRejects() {
        SlotScreen slots = slotScreen();
        // 5 stone are held, and both a left and a right click on the logs-only slot must leave the
        // slot empty and the held stack at 5.
        menu.setCarried(new ItemStack(STONE, 5));
        click(slots.logSlot, 0);
        click(slots.logSlot, 1);
        assertTrue(slots.logs.getItem().isEmpty());
        assertEquals(5, menu.getCarried().getCount());

        slots.logs.setItem(new ItemStack(LOG, 2));
        // With logs in the slot and stone held, a left click does not swap them, because the slot
        // rejects stone.
        click(slots.logSlot, 0);
        assertEquals(LOG, slots.logs.getItem().getItem());
        assertEquals(STONE, menu.getCarried().getItem());

        // On the server a block's slot swaps with the held hotbar stack by the same rule.
        WidgetEventPacket.player = mc.player;
        // Hotbar slot 0 holds the stack the existing comment calls the held hotbar stack.
        mc.player.getInventory().setItem(0, new ItemStack(STONE, 5));
        // The press is sent straight to the slot, in its local coordinates (1, 1).
        slots.logSlot.event(new QMouseEvent(QEvent.Type.MouseButtonPress, QMouseEvent.Button.Left, 1, 1, 1));
        assertEquals(LOG, slots.logs.getItem().getItem());
        // No swap took place: the slot keeps its logs and hotbar slot 0 keeps its stone.
        assertEquals(STONE, mc.player.getInventory().getItem(0).getItem());
    }
}
