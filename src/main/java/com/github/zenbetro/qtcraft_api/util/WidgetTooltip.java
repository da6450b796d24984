package com.github.zenbetro.qtcraft_api.util;

import net.minecraft.network.chat.Component;
import net.minecraft.world.item.ItemStack;

/**
 * A widget's tooltip: a Component, an ItemStack or a ListComponent, drawn by the draw device the
 * way the game draws that kind of tooltip.
 */
public final class WidgetTooltip {
    /** What the tooltip holds, and so how it is drawn. */
    public enum TooltipType {
        VANILLA_COMPONENT, VANILLA_ITEM_STACK, VANILLA_LIST_COMPONENT
    }

    private final TooltipType tooltipType;
    private final Object content;

    private WidgetTooltip(TooltipType tooltipType, Object content) {
        this.tooltipType = tooltipType;
        this.content = content;
    }

    public static WidgetTooltip create(Component text) {
        return new WidgetTooltip(TooltipType.VANILLA_COMPONENT, text);
    }

    public static WidgetTooltip create(ItemStack stack) {
        return new WidgetTooltip(TooltipType.VANILLA_ITEM_STACK, stack);
    }

    public static WidgetTooltip create(ListComponent lines) {
        return new WidgetTooltip(TooltipType.VANILLA_LIST_COMPONENT, lines);
    }

    public TooltipType getTooltipType() {
        return tooltipType;
    }

    /**
     * The content as the given class; throws ClassCastException when the tooltip holds another kind.
     */
    public <T> T cast(Class<T> type) {
        return type.cast(content);
    }
}
