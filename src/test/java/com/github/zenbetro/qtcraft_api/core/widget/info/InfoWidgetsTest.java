/*
 * Renders a rich-text label and an item widget on screens over a Minecraft with a hidden window.
 * Recorder, a GuiGraphics subclass, notes which strings and tooltip stacks are drawn. One game,
 * with the shaders registered before any test, serves all tests. Each test closes its screen
 * afterwards.
 */
package com.github.zenbetro.qtcraft_api.core.widget.info;

import static org.junit.jupiter.api.Assertions.*;

import com.github.zenbetro.qtcraft_api.client.ClientShaderRegistration;
import com.github.zenbetro.qtcraft_api.client.screen.QWidgetScreen;
import com.github.zenbetro.qtcraft_api.core.geometry.QPoint;
import com.github.zenbetro.qtcraft_api.core.widget.QWidget;
import com.github.zenbetro.qtcraft_api.core.widget.builder.UI;

import com.mojang.blaze3d.platform.Window;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.core.RegistryAccess;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.ResourceProvider;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.client.event.RegisterShadersEvent;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** Screens drawn on a real GL context (a hidden GLFW window; under Xvfb on CI). */
class InfoWidgetsTest {
    static Minecraft mc;

    @BeforeAll
    static void gameWithShaders() {
        mc = new Minecraft(Window.createHidden(320, 240));
        // The shaders are registered from classpath resources before any screen renders.
        ClientShaderRegistration.onRegisterShaders(new RegisterShadersEvent(ResourceProvider.classpath()));
    }

    /** Records the strings drawn and the stacks whose tooltip is drawn. */
    static class Recorder extends GuiGraphics {
        /**
         * A list of Object, because it holds both drawn strings and tooltip stacks.
         */
        final List<Object> drawn = new ArrayList<>();

        @Override
        public int drawString(Font font, String text, int x, int y, int color, boolean shadow) {
            drawn.add(text);
            // The string is still drawn, so the render goes on as usual.
            return super.drawString(font, text, x, y, color, shadow);
        }

        @Override
        public void renderTooltip(Font font, ItemStack stack, int x, int y) {
            // The tooltip is only recorded, not drawn.
            drawn.add(stack);
        }
    }

    @AfterEach
    void close() {
        // The game is shared, so the open screen is closed to keep one test's screen from reaching
        // the next.
        mc.setScreen(null);
    }

    @Test
    void richTextLabelPaintsTheLoadedText() {
        QWidget[] w = new QWidget[1];
        QWidgetScreen screen = UI.screen(col -> {
            // The shown label starts as "Old".
            QLabel label = new QLabel(Component.literal("Old"));
            label.setRichTextEnabled(true);
            col.addWidget(label);
            w[0] = label;
        });
        mc.setScreen(screen);
        CompoundTag saved = new CompoundTag();
        // State is saved from a separate label reading "New" and loaded into the shown one, so
        // "New" can only come from the loaded state.
        QWidget.saveTreeState(new QLabel(Component.literal("New")), saved, RegistryAccess.EMPTY);
        QWidget.loadTreeState(w[0], saved, RegistryAccess.EMPTY);

        Recorder g = new Recorder();
        screen.render(g, 0, 0, 0);
        // The message lists everything drawn, for a failing run.
        assertTrue(g.drawn.contains("New"), g.drawn.toString());
    }

    @Test
    void itemWidgetTooltipShowsTheStackItHolds() {
        ItemStack log = new ItemStack(new Item(ResourceLocation.fromNamespaceAndPath("test", "log")));
        QWidget[] w = new QWidget[1];
        QWidgetScreen screen = UI.screen(col -> {
            QItemWidget item = new QItemWidget();
            col.addWidget(item);
            w[0] = item;
        });
        mc.setScreen(screen);
        ((QItemWidget) w[0]).setItemStack(log);

        QPoint p = w[0].mapToGlobal(new QPoint(2, 2));
        // The mouse is moved onto the item, and the render below is given the same point, so the
        // item counts as hovered.
        screen.mouseMoved(p.x(), p.y());
        Recorder g = new Recorder();
        screen.render(g, p.x(), p.y(), 0);
        // The recorded tooltip stack must be this same stack.
        assertTrue(g.drawn.contains(log));
    }
}
