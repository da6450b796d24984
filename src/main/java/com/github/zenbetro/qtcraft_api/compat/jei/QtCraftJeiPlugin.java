/*
 * Registers a single generic extra-area handler for QContainerWidgetScreen with JEI, under a
 * plugin id built from the mod id.
 */
package com.github.zenbetro.qtcraft_api.compat.jei;

import com.github.zenbetro.qtcraft_api.QtCraftAPI;
import com.github.zenbetro.qtcraft_api.client.screen.QContainerWidgetScreen;

import mezz.jei.api.IModPlugin;
import mezz.jei.api.JeiPlugin;
import mezz.jei.api.registration.IGuiHandlerRegistration;

import net.minecraft.resources.ResourceLocation;

/**
 * QtCraft API 的 JEI 插件。
 * <p>注册 {@link QtCraftJeiGuiHandler}，使 JEI 的搜索覆盖层将 Qt 窗口区域视为禁止区域。
 */
@JeiPlugin
public class QtCraftJeiPlugin implements IModPlugin {

    @Override
    public ResourceLocation getPluginUid() {
        // The path is a fixed string, so the id always reads MODID:jei_plugin with the mod's own
        // id in front.
        return ResourceLocation.fromNamespaceAndPath(QtCraftAPI.MODID, "jei_plugin");
    }

    @Override
    public void registerGuiHandlers(IGuiHandlerRegistration registration) {
        registration.addGenericGuiContainerHandler(
                QContainerWidgetScreen.class,
                new QtCraftJeiGuiHandler<>()
        );
    }
}
