package com.github.zenbetro.qtcraft_api.core.geometry;

/**
 * 不可变的整数尺寸。Values are kept unchecked, Integer.MAX_VALUE included.
 */
public record QSize(int width, int height) {
}
