/*
 * Horizontal box layout scope whose constructor hands a fresh QHBoxLayout and the parent widget to
 * BoxLayoutConfig.
 */
package com.github.zenbetro.qtcraft_api.core.widget.builder.layout;

import com.github.zenbetro.qtcraft_api.core.layouts.QHBoxLayout;
import com.github.zenbetro.qtcraft_api.core.widget.QWidget;

/** Horizontal box layout DSL scope. */
public class Row extends BoxLayoutConfig<QHBoxLayout, Row> {

    public Row(QWidget parent) {
        super(parent, new QHBoxLayout());
    }
}
