// Stand-in for JEI, written for this project: tells JEI about the areas a container screen covers.
package mezz.jei.api.gui.handlers;

import java.util.List;

import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.client.renderer.Rect2i;

public interface IGuiContainerHandler<T extends AbstractContainerScreen<?>> {
    /** Areas outside the screen's image that JEI must not cover. */
    default List<Rect2i> getGuiExtraAreas(T screen) { return List.of(); }
}
