/*
 * Turns a container screen's root window bounds into the list of extra areas that JEI asks for,
 * one call per screen; the handler keeps no state of its own.
 */
package com.github.zenbetro.qtcraft_api.compat.jei;

import com.github.zenbetro.qtcraft_api.client.screen.QContainerWidgetScreen;
import com.github.zenbetro.qtcraft_api.core.widget.container.QMainWindow;

import java.util.ArrayList;
import java.util.List;

import mezz.jei.api.gui.handlers.IGuiContainerHandler;

import net.minecraft.client.renderer.Rect2i;
import net.minecraft.world.inventory.AbstractContainerMenu;

/**
 * QtCraft GUI 的 JEI 处理器。
 * <p>提供 {@link #getGuiExtraAreas} 使 JEI 的物品搜索面板避免覆盖可见的 Qt 窗口区域。
 */
public class QtCraftJeiGuiHandler<T extends AbstractContainerMenu>
        implements IGuiContainerHandler<QContainerWidgetScreen<T>> {

    @Override
    public List<Rect2i> getGuiExtraAreas(QContainerWidgetScreen<T> qContainerScreen) {
        List<Rect2i> areas = new ArrayList<>();
        QMainWindow root = qContainerScreen.rootWindow();
        // With no root window the list stays empty; otherwise it holds exactly one rectangle at
        // the root's position and size.
        if (root != null) {
            areas.add(new Rect2i(root.x(), root.y(), root.width(), root.height()));
        }
        return areas;
    }
}
