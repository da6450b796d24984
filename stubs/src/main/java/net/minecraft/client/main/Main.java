// Stand-in for the game's launcher and the loader, written for this project: the one short example that does the
// host's part. It makes the hidden window and GL context, the buses, constructs the mod, registers its
// @EventBusSubscriber classes, posts the lifecycle events, opens the mod's config screen, draws it, ticks, exits.
package net.minecraft.client.main;

import com.github.zenbetro.qtcraft_api.QtCraftAPI;
import com.mojang.blaze3d.platform.Window;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.server.packs.resources.ResourceProvider;
import net.neoforged.bus.api.BusBuilder;
import net.neoforged.bus.api.Event;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.ModLoader;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.fml.config.ModConfig;
import net.neoforged.fml.config.ModConfigs;
import net.neoforged.fml.event.IModBusEvent;
import net.neoforged.fml.event.config.ModConfigEvent;
import net.neoforged.fml.event.lifecycle.FMLClientSetupEvent;
import net.neoforged.fml.event.lifecycle.FMLCommonSetupEvent;
import net.neoforged.fml.loading.FMLEnvironment;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.RegisterShadersEvent;
import net.neoforged.neoforge.client.gui.IConfigScreenFactory;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;

import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.net.URISyntaxException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Stream;

public final class Main {
    private Main() {}

    public static void main(String[] args) throws Exception {
        Minecraft mc = new Minecraft(Window.createHidden(854, 480));
        ModContainer container = load();

        Screen screen = container.getCustomExtension(IConfigScreenFactory.class).orElseThrow()
                .createScreen(container, null);
        mc.setScreen(screen);
        GuiGraphics graphics = new GuiGraphics();
        for (int tick = 0; tick < 20; tick++) {
            NeoForge.EVENT_BUS.post(new ClientTickEvent.Pre());
            NeoForge.EVENT_BUS.post(new ClientTickEvent.Post());
            screen.render(graphics, 0, 0, 0);
        }
        System.out.printf("Opened the config screen \"%s\" (%dx%d) and drew it for 20 client ticks%n",
                screen.getTitle().getString(), screen.width, screen.height);
        mc.setScreen(null);
    }

    /**
     * The loader's part for the client: constructs the mod on a new mod bus, registers its subscribers,
     * loads its configs and posts the setup events. Returns the mod's container.
     */
    public static ModContainer load() throws IOException, URISyntaxException {
        IEventBus modBus = BusBuilder.builder().build();
        ModLoader.setModBus(modBus);
        ModContainer container = new ModContainer(QtCraftAPI.MODID);
        new QtCraftAPI(modBus, container);
        registerSubscribers(modBus);
        for (ModConfig.Type type : ModConfig.Type.values()) {
            for (ModConfig config : ModConfigs.getConfigSet(type)) {
                config.load();
                ModLoader.postEvent(new ModConfigEvent.Loading(config));
            }
        }
        ModLoader.postEvent(new RegisterPayloadHandlersEvent());
        ModLoader.postEvent(new RegisterShadersEvent(ResourceProvider.classpath()));
        ModLoader.postEvent(new FMLCommonSetupEvent());
        if (FMLEnvironment.dist.isClient()) ModLoader.postEvent(new FMLClientSetupEvent());
        return container;
    }

    /**
     * Finds the mod's classes marked @EventBusSubscriber for this side and adds each static
     * @SubscribeEvent method to the bus of its event: mod-bus events to the mod bus, the rest to the game bus.
     */
    private static void registerSubscribers(IEventBus modBus) throws IOException, URISyntaxException {
        Path root = Path.of(QtCraftAPI.class.getProtectionDomain().getCodeSource().getLocation().toURI());
        List<String> names;
        try (Stream<Path> files = Files.walk(root)) {
            names = files.map(p -> root.relativize(p).toString())
                    .filter(n -> n.endsWith(".class") && !n.contains("$"))
                    .map(n -> n.substring(0, n.length() - 6).replace('/', '.')).toList();
        }
        for (String name : names) {
            Class<?> type;
            try {
                type = Class.forName(name, false, Main.class.getClassLoader());
            } catch (ClassNotFoundException | LinkageError e) {
                continue;
            }
            EventBusSubscriber sub = type.getAnnotation(EventBusSubscriber.class);
            if (sub == null || !sub.modid().equals(QtCraftAPI.MODID)
                    || !Arrays.asList(sub.value()).contains(FMLEnvironment.dist)) continue;
            for (Method method : type.getDeclaredMethods()) {
                if (method.isAnnotationPresent(SubscribeEvent.class) && Modifier.isStatic(method.getModifiers())) {
                    addListener(IModBusEvent.class.isAssignableFrom(method.getParameterTypes()[0])
                            ? modBus : NeoForge.EVENT_BUS, method);
                }
            }
        }
    }

    @SuppressWarnings("unchecked")
    private static <T extends Event> void addListener(IEventBus bus, Method method) {
        method.setAccessible(true);
        bus.addListener((Class<T>) method.getParameterTypes()[0], event -> {
            try {
                method.invoke(null, event);
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            } catch (InvocationTargetException e) {
                throw e.getCause() instanceof RuntimeException r ? r : new IllegalStateException(e.getCause());
            }
        });
    }
}
