package com.github.zenbetro.qtcraft_api.util;

import net.minecraft.network.chat.Component;

import java.util.List;

/**
 * A tooltip of several lines, one Component a line.
 */
public record ListComponent(List<Component> components) {
}
