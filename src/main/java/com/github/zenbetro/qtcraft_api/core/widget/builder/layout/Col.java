/*
 * Vertical layout context that pairs the parent widget with a new vertical box layout and inherits
 * the shared widget factories.
 */
package com.github.zenbetro.qtcraft_api.core.widget.builder.layout;

import com.github.zenbetro.qtcraft_api.core.layouts.QVBoxLayout;
import com.github.zenbetro.qtcraft_api.core.widget.QWidget;

/** Vertical-layout container context. */
public class Col extends BoxLayoutConfig<QVBoxLayout, Col> {
    public Col(QWidget parent) {
        super(parent, new QVBoxLayout());
    }
}
