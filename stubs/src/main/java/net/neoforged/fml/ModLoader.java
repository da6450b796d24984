// Stand-in for the loader (NeoForge), written for this project: posts events on the mod bus, which the host sets once it has made it.
package net.neoforged.fml;

import net.neoforged.bus.api.Event;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.event.IModBusEvent;

public final class ModLoader {
    private static IEventBus modBus;

    private ModLoader() {}

    public static void setModBus(IEventBus bus) { modBus = bus; }

    public static <T extends Event & IModBusEvent> void postEvent(T event) {
        if (modBus == null) throw new IllegalStateException("No mod bus set");
        modBus.post(event);
    }
}
