/*
 * Builder step for frames that forwards the shape, shadow and line width to the frame.
 */
package com.github.zenbetro.qtcraft_api.core.widget.builder;

import com.github.zenbetro.qtcraft_api.core.widget.container.QFrame;

public class FrameCfg extends WidgetCfg<QFrame, FrameCfg> {
    public FrameCfg(QFrame w) {
        super(w);
    }

    public FrameCfg shape(QFrame.Shape s) {
        w.setShape(s);
        return this;
    }

    public FrameCfg shadow(QFrame.Shadow s) {
        w.setShadow(s);
        return this;
    }

    /**
     * The parameter shadows the widget field, so the frame is reached through this.w.
     */
    public FrameCfg lineWidth(int w) {
        this.w.setLineWidth(w);
        return this;
    }
}
