package com.github.zenbetro.qtcraft_api.core.container;

import static org.junit.jupiter.api.Assertions.*;

import com.github.zenbetro.qtcraft_api.core.events.QEvent;
import com.github.zenbetro.qtcraft_api.core.events.QMouseEvent;
import com.github.zenbetro.qtcraft_api.core.slot.ChestSlotContainer;
import com.github.zenbetro.qtcraft_api.core.widget.input.QSlot;
import com.github.zenbetro.qtcraft_api.network.WidgetEventPacket;

import java.util.concurrent.atomic.AtomicInteger;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

import org.junit.jupiter.api.Test;

class DeltaUpdateContainerTest {
    static final Item STONE = new Item(ResourceLocation.fromNamespaceAndPath("test", "stone"));

    @Test
    void aSlotWithoutAMenuWritesTheContainerWhichSyncsOnlyTheChangedSlot() {
        AtomicInteger changes = new AtomicInteger();
        DeltaUpdateContainer container = new DeltaUpdateContainer(3, changes::incrementAndGet);
        QSlot slot = new QSlot(new ChestSlotContainer(container, 3).input(1));
        Player player = new Player(new Level(false)) {};
        player.getInventory().setItem(0, new ItemStack(STONE, 5));

        // As on the server while a widget packet is handled: the held hotbar stack goes in.
        WidgetEventPacket.player = player;
        try {
            slot.event(new QMouseEvent(QEvent.Type.MouseButtonPress, QMouseEvent.Button.Left, 1, 1, 1));
        } finally {
            WidgetEventPacket.player = null;
        }
        assertEquals(5, container.getItem(1).getCount());
        assertTrue(player.getInventory().getItem(0).isEmpty());
        assertEquals(1, changes.get());

        CompoundTag tag = container.getUpdateTag(new CompoundTag(), null);
        assertEquals(1, tag.getList("DirtySlots", 10).size());
        DeltaUpdateContainer client = new DeltaUpdateContainer(3, () -> {});
        client.onDataPacket(tag, null);
        assertEquals(5, client.getItem(1).getCount());
    }
}
