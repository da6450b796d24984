package com.github.zenbetro.qtcraft_api;

import com.github.zenbetro.qtcraft_api.client.screen.QConfigurationScreen;
import com.github.zenbetro.qtcraft_api.config.ClientConfig;
import com.mojang.logging.LogUtils;

import net.minecraft.resources.ResourceLocation;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.common.Mod;
import net.neoforged.fml.config.ModConfig;
import net.neoforged.fml.loading.FMLEnvironment;
import net.neoforged.neoforge.client.gui.IConfigScreenFactory;

import org.slf4j.Logger;

@Mod(QtCraftAPI.MODID)
public class QtCraftAPI {
    public static final String MODID = "qtcraft_api";
    public static final Logger LOGGER = LogUtils.getLogger();

    public static ResourceLocation asResource(String path) {
        return ResourceLocation.fromNamespaceAndPath(MODID, path);
    }

    public QtCraftAPI(IEventBus modEventBus, ModContainer modContainer) {
        // Config and config screen are registered only on the client, so a dedicated server never
        // loads the client screen class.
        if (FMLEnvironment.dist.isClient()) {
            // The client config spec comes from ClientConfig.init(), which runs once here.
            modContainer.registerConfig(ModConfig.Type.CLIENT, ClientConfig.init());
            modContainer.registerExtensionPoint(IConfigScreenFactory.class, QConfigurationScreen::new);
        }
    }
}
