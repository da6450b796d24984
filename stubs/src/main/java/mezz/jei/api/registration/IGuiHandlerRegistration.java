// Stand-in for JEI, written for this project: where a plugin registers its screen handlers.
package mezz.jei.api.registration;

import mezz.jei.api.gui.handlers.IGuiContainerHandler;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;

public interface IGuiHandlerRegistration {
    /** The handler applies to screens of this class and its subclasses. */
    <T extends AbstractContainerScreen<?>> void addGenericGuiContainerHandler(Class<? extends T> screenClass,
                                                                              IGuiContainerHandler<?> handler);
}
