/*
 * Tests the GUI draw device on a real GL context, and the block draw device through a recording
 * buffer. A one-time setup opens the game window and registers the shaders, so both shader fields
 * can be set before any painter is built. Each GL test builds a small widget tree with tree(),
 * then paints it with paint() inside a clip. A Probe widget records whether the stencil test was
 * on while it painted, and each test checks the stencil is off once the clip ends. The block test
 * checks the angles of emitted vertices, not pixels.
 */
package com.github.zenbetro.qtcraft_api.client.painter;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.github.zenbetro.qtcraft_api.client.ClientShaderRegistration;
import com.github.zenbetro.qtcraft_api.core.events.QPaintEvent;
import com.github.zenbetro.qtcraft_api.core.geometry.QRect;
import com.github.zenbetro.qtcraft_api.core.painting.QPainter;
import com.github.zenbetro.qtcraft_api.core.widget.QWidget;
import com.github.zenbetro.qtcraft_api.core.widget.input.QLineEdit;
import com.mojang.blaze3d.platform.Window;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.core.Direction;
import net.minecraft.server.packs.resources.ResourceProvider;
import net.neoforged.neoforge.client.event.RegisterShadersEvent;

import org.junit.jupiter.api.BeforeAll;
import org.joml.Matrix4f;
import org.junit.jupiter.api.Test;
import org.lwjgl.opengl.GL11;

/** Runs on a real GL context (a hidden GLFW window; under Xvfb on CI). */
class ModernDrawDeviceTest {
    @BeforeAll
    static void gameWithShaders() {
        // The instance is created only for its side effect of opening the hidden 128x128 window
        // that the GL queries and shader registration below run on.
        new Minecraft(Window.createHidden(128, 128));
        // Shaders load from classpath resources; the first test asserts that this leaves both
        // ModernDrawDevice shader fields non-null.
        ClientShaderRegistration.onRegisterShaders(new RegisterShadersEvent(ResourceProvider.classpath()));
    }

    /** Records whether the stencil clip is on when it is painted, and draws through both shaders. */
    static class Probe extends QWidget {
        /**
         * Gets one entry per paint, so a list holding a single true shows that the widget was
         * painted exactly once and under the stencil test.
         */
        final List<Boolean> stencilOn = new ArrayList<>();

        @Override
        protected void paintEvent(QPaintEvent event) {
            // Sampled before this widget's own draws, so it reflects the clip state left by the
            // painter and by earlier siblings.
            stencilOn.add(GL11.glIsEnabled(GL11.GL_STENCIL_TEST));
            event.painter().fillRoundRect(0, 0, width(), height(), 4);
            event.painter().drawRoundRect(0, 0, width(), height(), 4, 1f);
            event.painter().drawCircle(width() / 2, height() / 2, 5);
        }
    }

    /** As the screens and block renderer paint a tree: translated, each widget's Paint event, then its children. */
    private static void paint(QPainter painter, QWidget widget) {
        // push and pop bracket each widget, so a child's translation adds to its parent's and is
        // undone before the next sibling; children paint after the parent's event, so they draw
        // over it.
        painter.push();
        painter.translate(widget.x(), widget.y());
        // The rect starts at 0,0 because the translation above has already moved the origin to the
        // widget's corner.
        QPaintEvent event = new QPaintEvent(new QRect(0, 0, widget.width(), widget.height()));
        event.setPainter(painter);
        widget.event(event);
        for (QWidget child : widget.widgetChildren()) paint(painter, child);
        painter.pop();
    }

    /**
     * The root is 100x60 with a rounded, bordered style; children keep the geometry that was set
     * before they were parented.
     */
    private static QWidget tree(QWidget... children) {
        QWidget root = new QWidget();
        root.setGeometry(0, 0, 100, 60);
        root.setStyleSheet("background-color: #FF202020; border-radius: 6; border-width: 2; border-color: #FFFFFFFF;");
        for (QWidget child : children) child.setParent(root);
        return root;
    }

    @Test
    void treeIsPaintedInsideTheClipThroughTheShaders() {
        assertNotNull(ModernDrawDevice.roundedRectShader);
        assertNotNull(ModernDrawDevice.circleShader);
        Probe probe = new Probe();
        probe.setGeometry(10, 10, 30, 20);
        QWidget root = tree(probe);

        QPainter painter = new QPainter(new ModernDrawDevice(new GuiGraphics()));
        // The clip matches the root's 100x60 bounds and radius 6, so the probe at (10,10), 30x20,
        // lies wholly inside it.
        painter.enableRoundClip(0, 0, 100, 60, 6);
        paint(painter, root);
        painter.disableClip();

        // The first assertion checks that the probe was painted once and inside the stencil; the
        // second checks that disableClip turned the stencil off again.
        assertEquals(List.of(true), probe.stencilOn);
        assertFalse(GL11.glIsEnabled(GL11.GL_STENCIL_TEST));
    }

    /** A field too narrow for its padding clips to an empty area; ending that clip must not end its parent's. */
    @Test
    void emptyClipInsideAClipKeepsTheOuterClip() {
        QLineEdit narrow = new QLineEdit("text");
        narrow.setGeometry(0, 0, 6, 20);
        Probe after = new Probe();
        // A later sibling of the narrow field, so it is painted after the field's empty clip has
        // been opened and ended.
        after.setGeometry(10, 30, 30, 20);
        QWidget root = tree(narrow, after);

        QPainter painter = new QPainter(new ModernDrawDevice(new GuiGraphics()));
        painter.enableClip(0, 0, 100, 60);
        paint(painter, root);
        painter.disableClip();

        assertEquals(List.of(true), after.stencilOn);
        assertFalse(GL11.glIsEnabled(GL11.GL_STENCIL_TEST));
    }

    /** A sector painted on a block reaches its end angle: some rim vertex handed to the buffer lies on it. */
    @Test
    void blockSectorReachesItsEndAngle() {
        List<Double> angles = new ArrayList<>();
        // Keeps only positions, storing each vertex's angle about the origin as atan2(y, x);
        // colour and UV calls are accepted and dropped.
        VertexConsumer buffer = new VertexConsumer() {
            @Override public VertexConsumer addVertex(Matrix4f pose, float x, float y, float z) {
                angles.add(Math.atan2(y, x));
                return this;
            }
            @Override public VertexConsumer setColor(float r, float g, float b, float a) { return this; }
            @Override public VertexConsumer setUv(float u, float v) { return this; }
        };
        // The render-type lookup ignores its argument, so every draw lands in the recording
        // buffer.
        QPainter painter = new QPainter(new BlockDrawDevice(new PoseStack(), type -> buffer, Direction.NORTH));
        // With the centre at the origin, atan2 gives each vertex's angle; a rim vertex at (0,10)
        // would give atan2(10, 0) = PI/2, the end angle.
        painter.fillSector(0, 0, 10, 0, Math.PI / 2);
        // Only the largest angle counts, so a centre vertex at angle 0 does not matter;
        // orElseThrow fails the test if no vertex was emitted.
        assertTrue(angles.stream().mapToDouble(Double::doubleValue).max().orElseThrow() >= Math.PI / 2,
                "largest rim angle " + angles);
    }
}
