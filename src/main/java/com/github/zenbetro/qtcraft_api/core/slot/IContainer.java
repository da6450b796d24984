/*
 * Describes a range of menu slots with a group name, a membership test and the containers its
 * items may be transferred to.
 */
package com.github.zenbetro.qtcraft_api.core.slot;

import java.util.List;

public interface IContainer {
    // 容器中第一个槽位的绝对索引
    public int startIndex();

    // 容器中最后一个槽位的索引（包括所有槽位）
    public int endSlotIndex();

    // 是否包含某个槽位索引
    public boolean containsSlot(int slotIndex);
    
    // 获取槽位分组标识
    public String slotGroup();

    // 获取可转移的目标容器列表
    public List<? extends IContainer> transferTargets();
}
