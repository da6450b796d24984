package com.github.zenbetro.qtcraft_api.core.widget.input;

import static org.junit.jupiter.api.Assertions.*;

import com.github.zenbetro.qtcraft_api.client.screen.QContainerWidgetScreen;
import com.github.zenbetro.qtcraft_api.core.events.QEvent;
import com.github.zenbetro.qtcraft_api.core.events.QMouseEvent;
import com.github.zenbetro.qtcraft_api.core.geometry.QPoint;
import com.github.zenbetro.qtcraft_api.core.layouts.QHBoxLayout;
import com.github.zenbetro.qtcraft_api.core.slot.AbstractCraftSlotContainer;
import com.github.zenbetro.qtcraft_api.core.slot.SlotAccessor;
import com.github.zenbetro.qtcraft_api.core.widget.QWidget;
import com.github.zenbetro.qtcraft_api.core.widget.container.QMainWindow;
import com.github.zenbetro.qtcraft_api.menu.QBaseMenu;
import com.github.zenbetro.qtcraft_api.network.WidgetEventPacket;

import com.mojang.blaze3d.platform.Window;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.LocalPlayer;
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

/** Slots of a menu screen that are not slots of the menu, so QSlot moves the items itself. */
class QSlotTest {
    static final Item STONE = new Item(ResourceLocation.fromNamespaceAndPath("test", "stone"));
    static final Item LOG = new Item(ResourceLocation.fromNamespaceAndPath("test", "log"));
    static final Item PLANK = new Item(ResourceLocation.fromNamespaceAndPath("test", "plank"));

    /** Two inputs with no menu; while both hold something the result is 4 planks. */
    static class Press extends AbstractCraftSlotContainer {
        Press() { super(new SimpleContainer(3), 2); }

        @Override
        public void onContainerChanged() {
            boolean full = !container.getItem(0).isEmpty() && !container.getItem(1).isEmpty();
            setResult(full ? new ItemStack(PLANK, 4) : ItemStack.EMPTY);
        }
    }

    /** A slot of its own that takes logs only. */
    static class LogSlot implements SlotAccessor {
        final SimpleContainer box = new SimpleContainer(1);
        @Override public ItemStack getItem() { return box.getItem(0); }
        @Override public void setItem(ItemStack stack) { box.setItem(0, stack); }
        @Override public boolean mayPlace(ItemStack stack) { return stack.getItem() == LOG; }
        @Override public int getMaxStackSize() { return 64; }
    }

    static class TestScreen extends QContainerWidgetScreen<QBaseMenu> {
        final Press press = new Press();
        final LogSlot logs = new LogSlot();
        QSlot result, logSlot;

        TestScreen(QBaseMenu menu, Inventory inv) { super(menu, inv, Component.literal("test")); }

        @Override
        protected QMainWindow createRootWindow() {
            QMainWindow win = new QMainWindow();
            QWidget body = new QWidget();
            QHBoxLayout layout = new QHBoxLayout(body);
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
    QBaseMenu menu;
    TestScreen screen;

    @BeforeEach
    void open() {
        mc.player = new LocalPlayer(new ClientLevel());
        menu = new QBaseMenu(null, 1, mc.player.getInventory()) {
            @Override public boolean stillValid(Player player) { return true; }
        };
        mc.player.containerMenu = menu;
        screen = new TestScreen(menu, mc.player.getInventory());
        mc.setScreen(screen);
    }

    @AfterEach
    void close() {
        mc.setScreen(null);
        WidgetEventPacket.player = null;
    }

    private void click(QSlot slot, int button) {
        QPoint p = slot.mapToGlobal(new QPoint(4, 4));
        screen.mouseClicked(p.x(), p.y(), button);
        screen.mouseReleased(p.x(), p.y(), button);
    }

    @Test
    void aTakeWithNoRoomInTheInventoryLosesNothing() {
        for (int i = 0; i < 36; i++) mc.player.getInventory().setItem(i, new ItemStack(STONE, 64));
        screen.press.input(0).setItem(new ItemStack(LOG, 1));
        screen.press.input(1).setItem(new ItemStack(LOG, 1));
        click(screen.result, 0);
        assertEquals(1, screen.press.input(0).getItem().getCount());
        assertEquals(4, screen.press.output(0).getItem().getCount());

        // Right click takes one log; held stone cannot take it and the inventory has no room.
        screen.logs.setItem(new ItemStack(LOG, 3));
        menu.setCarried(new ItemStack(STONE, 5));
        click(screen.logSlot, 1);
        assertEquals(3, screen.logs.getItem().getCount());
    }

    @Test
    void aSlotNeverTakesAStackItRejects() {
        menu.setCarried(new ItemStack(STONE, 5));
        click(screen.logSlot, 0);
        click(screen.logSlot, 1);
        assertTrue(screen.logs.getItem().isEmpty());
        assertEquals(5, menu.getCarried().getCount());

        screen.logs.setItem(new ItemStack(LOG, 2));
        click(screen.logSlot, 0);
        assertEquals(LOG, screen.logs.getItem().getItem());
        assertEquals(STONE, menu.getCarried().getItem());

        // On the server a block's slot swaps with the held hotbar stack by the same rule.
        WidgetEventPacket.player = mc.player;
        mc.player.getInventory().setItem(0, new ItemStack(STONE, 5));
        screen.logSlot.event(new QMouseEvent(QEvent.Type.MouseButtonPress, QMouseEvent.Button.Left, 1, 1, 1));
        assertEquals(LOG, screen.logs.getItem().getItem());
        assertEquals(STONE, mc.player.getInventory().getItem(0).getItem());
    }
}
