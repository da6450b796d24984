/*
 * Serves as the mod's entry point and wires everything up in its constructor. It first reads the
 * JSON config and registers two payloads under protocol version "1": widget events sent to the
 * server and block entity sync sent to the client. It then posts the widget block initialize event
 * during common setup. It also has each syncing block entity in a chunk sent to a player announce
 * itself to that player. On the client it also registers the client config and the config screen.
 */
package com.github.zenbetro.qtcraft_api;

import com.github.zenbetro.qtcraft_api.api.event.SimpleWidgetBlockEvent;
import com.github.zenbetro.qtcraft_api.block.IChunkSyncBlockEntity;
import com.github.zenbetro.qtcraft_api.client.screen.QConfigurationScreen;
import com.github.zenbetro.qtcraft_api.config.ClientConfig;
import com.github.zenbetro.qtcraft_api.config.QtConfig;
import com.github.zenbetro.qtcraft_api.network.ChunkSyncBlockEntityPacket;
import com.github.zenbetro.qtcraft_api.network.WidgetEventPacket;
import com.mojang.logging.LogUtils;

import net.minecraft.resources.ResourceLocation;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.ModLoader;
import net.neoforged.fml.common.Mod;
import net.neoforged.fml.config.ModConfig;
import net.neoforged.fml.event.lifecycle.FMLCommonSetupEvent;
import net.neoforged.fml.loading.FMLEnvironment;
import net.neoforged.neoforge.client.gui.IConfigScreenFactory;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.level.ChunkWatchEvent;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;

import org.slf4j.Logger;

@Mod(QtCraftAPI.MODID)
public class QtCraftAPI {
    public static final String MODID = "qtcraft_api";
    public static final Logger LOGGER = LogUtils.getLogger();

    /**
     * Builds an id in this mod's namespace, e.g. asResource("screen") yields qtcraft_api:screen.
     */
    public static ResourceLocation asResource(String path) {
        return ResourceLocation.fromNamespaceAndPath(MODID, path);
    }

    public QtCraftAPI(IEventBus modEventBus, ModContainer modContainer) {
        // The JSON config is read, or written with its defaults, when the mod is constructed.
        QtConfig.getInstance();
        // Payloads, widget block setup and the chunk-load sync are needed on both sides.
        modEventBus.addListener(RegisterPayloadHandlersEvent.class, event -> event.registrar("1")
                .playToServer(WidgetEventPacket.TYPE, WidgetEventPacket.STREAM_CODEC, WidgetEventPacket::handle)
                .playToClient(ChunkSyncBlockEntityPacket.TYPE, ChunkSyncBlockEntityPacket.STREAM_CODEC, ChunkSyncBlockEntityPacket::handle));
        // enqueueWork defers the post to the main thread after parallel setup, so handlers filling
        // the shared default widget map through Initialize.register run one after another.
        modEventBus.addListener(FMLCommonSetupEvent.class, event -> event.enqueueWork(() -> ModLoader.postEvent(new SimpleWidgetBlockEvent.Initialize())));
        // Fires once a chunk has been sent to a player; each block entity in it that implements
        // IChunkSyncBlockEntity gets its own position and that player, so it can push state the
        // client needs for that chunk.
        NeoForge.EVENT_BUS.addListener(ChunkWatchEvent.Sent.class, event -> event.getChunk().getBlockEntities().values().forEach(be -> {
            if (be instanceof IChunkSyncBlockEntity sync) sync.onChunkLoad(be.getBlockPos(), event.getPlayer());
        }));
        // The client config and the config screen factory exist only on the physical client.
        if (FMLEnvironment.dist.isClient()) {
            modContainer.registerConfig(ModConfig.Type.CLIENT, ClientConfig.init());
            modContainer.registerExtensionPoint(IConfigScreenFactory.class, QConfigurationScreen::new);
        }
    }
}
