/*
 * Wraps a vanilla SimpleContainer so each slot written through setItem, removeItem or
 * clearContent, or flagged with markDirty, is recorded in a bit set until the next getUpdateTag
 * call. setChanged runs the change callback only while that set is non-empty. getUpdateTag writes
 * just the flagged slots under "DirtySlots" and empties the set, and onDataPacket on the receiving
 * side applies such a list straight into the item list. loadAll and saveAll move the full contents
 * and leave the dirty set untouched.
 */
package com.github.zenbetro.qtcraft_api.core.container;

import java.util.BitSet;

import net.minecraft.core.HolderLookup;
import net.minecraft.core.NonNullList;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.world.ContainerHelper;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.item.ItemStack;

import org.jetbrains.annotations.NotNull;

/**
 * QtCraft API 容器基类。
 * <p>
 * 基于 vanilla {@link SimpleContainer}，增加脏槽位追踪和 delta 更新能力。
 * <p>
 * 模组容器类应继承此类以使用 delta 更新：
 * <pre>{@code
 * public class MyContainer extends DeltaUpdateContainer {
 *     public MyContainer(Runnable changeCallback) {
 *         super(4, changeCallback);
 *     }
 * }
 * }</pre>
 */
public class DeltaUpdateContainer extends SimpleContainer {
    /** 记录自上次同步以来变更过的槽位索引 */
    private final BitSet dirtySlots = new BitSet();
    /** 容器变更回调 */
    Runnable changeCallback;

    /**
     * The callback is invoked from setChanged without a null check, so it must be non-null
     * whenever a dirty container can be changed.
     */
    public DeltaUpdateContainer(int size, Runnable changeCallback) {
        super(size);
        this.changeCallback = changeCallback;
    }

    /**
     * 标记指定槽位为脏（需要同步到客户端）。
     */
    public void markDirty(int index) {
        this.dirtySlots.set(index);
    }

    /**
     * 标记 所有槽位 为脏
     */
    public void markDirty() {
        // Sets bits 0 to size-1; for example, size 4 flags slots 0 to 3.
        this.dirtySlots.set(0, this.getContainerSize());
    }


    /**
     * 直接设置槽位内容并自动标记为脏。
     */
    @Override
    public void setItem(int index, @NotNull ItemStack stack) {
        // The slot is flagged before delegating, so any setChanged reached during the write
        // already sees it as dirty.
        this.dirtySlots.set(index);
        super.setItem(index, stack);
    }

    /**
     * 移除槽位内容并自动标记为脏。
     */
    @Override
    public @NotNull ItemStack removeItem(int index, int count) {
        // The slot is flagged even when it is already empty or count is zero, so such a call still
        // sends the slot on the next update.
        this.dirtySlots.set(index);
        return super.removeItem(index, count);
    }

    /**
     * 清空所有槽位并标记整个容器为脏。
     */
    @Override
    public void clearContent() {
        // Every slot is flagged so the next update tells the client to empty all of them.
        this.dirtySlots.set(0, this.getContainerSize());
        super.clearContent();
    }

    /**
     * 容器内容变更时，若存在脏槽位则触发变更回调。
     */
    @Override
    public void setChanged() {
        super.setChanged();
        // With nothing dirty, for example right after getUpdateTag emptied the set, a change does
        // not run the callback.
        if (!this.dirtySlots.isEmpty()) {
            this.changeCallback.run();
        }
    }

    /**
     * 构建 BE 的更新标签（用于 {@code getUpdateTag}）。
     * <p>仅包含自上次调用以来变更过的槽位（delta），减少网络流量。
     * 脏槽位列表在调用后被清空。
     *
     * @return 写入了脏槽位 NBT 的传入标签（若无脏槽则原样返回）
     */
    public @NotNull CompoundTag getUpdateTag(CompoundTag tag, HolderLookup.@NotNull Provider registries) {
        // With no dirty slots the tag is returned as passed, with no DirtySlots key.
        if (!this.dirtySlots.isEmpty()) {
            ListTag list = new ListTag();

            // Walks the set bits in ascending order; dirty slots {1, 3} yield an entry for slot 1,
            // then one for slot 3.
            for (int i = this.dirtySlots.nextSetBit(0); i >= 0; i = this.dirtySlots.nextSetBit(i + 1)) {
                ItemStack stack = this.getItem(i);
                if (!stack.isEmpty()) {
                    CompoundTag slotTag = new CompoundTag();
                    // The index is stored as one byte, and onDataPacket reads it back with & 255,
                    // so indices 0 to 255 round-trip.
                    slotTag.putByte("Slot", (byte) i);
                    list.add(stack.save(registries, slotTag));
                } else {
                    // 标记空槽位以确保物品被移除时客户端同步
                    CompoundTag slotTag = new CompoundTag();
                    slotTag.putByte("Slot", (byte) i);
                    slotTag.putBoolean("Empty", true);
                    list.add(slotTag);
                }
            }

            tag.put("DirtySlots", list);
            // Clearing after writing means each change goes out once; slots in a tag that is built
            // but never sent are not resent until they change again.
            this.dirtySlots.clear();
        }
        return tag;
    }

    /**
     * 处理来自服务端的数据包（客户端 {@code onDataPacket}）。
     * <p>解析 {@link #getUpdateTag} 产生的脏槽位 NBT，
     * 将变更应用到客户端容器。
     */
    public void onDataPacket(CompoundTag tag, HolderLookup.@NotNull Provider lookupProvider) {
        if (tag.contains("DirtySlots")) {
            // Type 10 selects compound entries, which is the form each slot entry was written in.
            ListTag list = tag.getList("DirtySlots", 10);
            // Writes go directly into the backing list, so nothing here flags slots dirty or calls
            // setChanged.
            NonNullList<ItemStack> items = this.getItems();

            for (int i = 0; i < list.size(); i++) {
                CompoundTag slotTag = list.getCompound(i);
                // Entries whose index is at or beyond the container size are skipped.
                int slot = slotTag.getByte("Slot") & 255;
                if (slot < items.size()) {
                    // Only the presence of the key is checked, not its boolean value.
                    if (slotTag.contains("Empty")) {
                        items.set(slot, ItemStack.EMPTY);
                    } else {
                        // A stack that fails to parse leaves the slot empty rather than keeping
                        // the old item.
                        items.set(slot, ItemStack.parse(lookupProvider, slotTag).orElse(ItemStack.EMPTY));
                    }
                }
            }
        }
    }


    /**
     * 从完整 NBT 加载所有槽位数据（{@code loadAdditional} 中调用）。
     */
    public void loadAll(@NotNull CompoundTag tag, HolderLookup.@NotNull Provider registries) {
        // Loads straight into the backing list, so the loaded slots are not flagged dirty.
        ContainerHelper.loadAllItems(tag, this.getItems(), registries);
    }

    /**
     * 将所有槽位数据保存为完整 NBT（{@code saveAdditional} 中调用）。
     */
    public void saveAll(@NotNull CompoundTag tag, HolderLookup.@NotNull Provider registries) {
        ContainerHelper.saveAllItems(tag, this.getItems(), registries);
    }
}
