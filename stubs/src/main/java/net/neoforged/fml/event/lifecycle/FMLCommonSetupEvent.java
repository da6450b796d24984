// Stand-in for the loader (NeoForge), written for this project: common setup on both sides, posted on the mod bus.
package net.neoforged.fml.event.lifecycle;

import net.neoforged.bus.api.Event;
import net.neoforged.fml.event.IModBusEvent;

public class FMLCommonSetupEvent extends Event implements IModBusEvent {
    /** Work to run on the main thread; setup runs on one thread here, so it runs at once. */
    public void enqueueWork(Runnable work) { work.run(); }
}
