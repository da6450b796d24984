/*
 * Starts the game and the mod as the host would, then drives the mod's config screen only through
 * its mouse, key and character methods. Each test checks the config values, theme colours and
 * saved file that result. Setup points the config directory at a temporary folder seeded with a
 * client config file, loads the mod, builds the screen from the registered factory and shows it.
 * The screen sits in a static field shared by all tests and helpers, and the second-type test
 * swaps it and restores it in finally. Helpers find widgets by walking the visible widget tree and
 * click at their centres.
 */
package com.github.zenbetro.qtcraft_api.client.screen;

import com.github.zenbetro.qtcraft_api.config.ClientConfig;
import com.github.zenbetro.qtcraft_api.core.QTheme;
import com.github.zenbetro.qtcraft_api.core.geometry.QPoint;
import com.github.zenbetro.qtcraft_api.core.widget.QWidget;
import com.github.zenbetro.qtcraft_api.core.widget.button.QPushButton;
import com.github.zenbetro.qtcraft_api.core.widget.info.QLabel;
import com.github.zenbetro.qtcraft_api.core.widget.input.QCheckBox;
import com.github.zenbetro.qtcraft_api.core.widget.input.QComboBox;
import com.github.zenbetro.qtcraft_api.core.widget.input.QLineEdit;
import com.github.zenbetro.qtcraft_api.core.widget.input.QSlider;
import com.github.zenbetro.qtcraft_api.core.widget.input.QSpinBox;
import com.mojang.blaze3d.platform.Window;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.main.Main;
import net.minecraft.network.chat.Component;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.config.ModConfig;
import net.neoforged.fml.config.ModConfigs;
import net.neoforged.fml.loading.FMLPaths;
import net.neoforged.neoforge.client.gui.IConfigScreenFactory;
import net.neoforged.neoforge.common.ModConfigSpec;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.lwjgl.glfw.GLFW;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import static org.junit.jupiter.api.Assertions.*;

/** The mod started as its host starts it, and its config screen used through the screen's input. */
class QConfigurationScreenTest {
    @TempDir
    static Path configDir;
    static ModContainer container;
    static QConfigurationScreen screen;

    @BeforeAll
    static void start() throws Exception {
        // Set before Main.load, so the mod reads and writes its config files in the temporary
        // folder.
        FMLPaths.CONFIGDIR.set(configDir);
        // Seeds one theme value, so a test can tell that the file was read: bg_window should
        // become 0xFF112233.
        Files.writeString(configDir.resolve("qtcraft_api-client.toml"), "[theme]\nbg_window = \"#FF112233\"\n");
        new Minecraft(Window.createHidden(480, 320));
        container = Main.load();
        // The parent is null here; the third test passes a parent screen instead and checks that
        // closing returns to it.
        screen = (QConfigurationScreen) container.getCustomExtension(IConfigScreenFactory.class).orElseThrow()
                .createScreen(container, null);
        Minecraft.getInstance().setScreen(screen);
    }

    @Test
    void modLoadsWithClientConfigAndTheme() {
        // The client config must be registered for this mod id with ClientConfig.SPEC, and the
        // seeded colour must have reached the theme.
        assertTrue(ModConfigs.getConfigSet(ModConfig.Type.CLIENT).stream()
                .anyMatch(c -> c.getSpec() == ClientConfig.SPEC && c.getModId().equals("qtcraft_api")));
        assertEquals(0xFF112233, QTheme.BG.window.argb());
        assertTrue(Files.exists(configDir.resolve("qtcraft_config.json")));
    }

    @Test
    void rowsChangeValuesWithUndoRedoBackResetAndSave() throws Exception {
        // Each page adds a segment to the breadcrumb, so two clicks from the index give three
        // segments.
        click(button("Client"));
        click(button("General"));
        assertEquals("> Index -> Client -> General", breadcrumb());

        // Read before the click, so the check holds whatever value the config started with.
        boolean demo = ClientConfig.REGISTER_DEMO.get();
        click(visible(QCheckBox.class).get(0));
        assertEquals(!demo, ClientConfig.REGISTER_DEMO.get());

        QSlider range = visible(QSlider.class).get(0);
        // The track's last pixel at mid height, mapped to global coordinates because the screen
        // takes global positions.
        QPoint end = range.mapToGlobal(new QPoint(range.width() - 1, range.height() / 2));
        screen.mouseClicked(end.x(), end.y(), 0);
        screen.mouseReleased(end.x(), end.y(), 0);
        int jumped = ClientConfig.DEMO_RANGE.get();
        assertTrue(jumped > 90, "a press beside the handle jumps to that value: " + jumped);
        // The handle now sits under this point, so this press grabs it, and the drag by a negative
        // x delta must pull the value down to 0.
        screen.mouseClicked(end.x(), end.y(), 0);
        QPoint start = range.mapToGlobal(new QPoint(0, range.height() / 2));
        screen.mouseDragged(start.x(), start.y(), 0, start.x() - end.x(), 0);
        screen.mouseReleased(start.x(), start.y(), 0);
        assertEquals(0, ClientConfig.DEMO_RANGE.get());

        QLineEdit greeting = visible(QLineEdit.class).get(0);
        // Cleared first so the typed characters form the whole value; the click focuses the field
        // so that charTyped reaches it.
        greeting.setText("");
        click(greeting);
        screen.charTyped('H', 0);
        screen.charTyped('i', 0);
        assertEquals("Hi", ClientConfig.DEMO_GREETING.get());

        visible(QComboBox.class).get(0).setCurrentIndex(2);
        assertEquals(ClientConfig.DemoMode.HARD, ClientConfig.DEMO_MODE.get());

        click(button("< Back"));
        click(button("Advanced"));
        assertFalse(visible(QSpinBox.class).isEmpty(), "a wide int range gets a spin box");
        // Undo works from another page: it reverts the latest change, the combo choice, back to
        // NORMAL.
        click(button("Undo"));
        assertEquals(ClientConfig.DemoMode.NORMAL, ClientConfig.DEMO_MODE.get());
        click(button("< Back"));
        click(button("General"));
        // The General page is rebuilt from current values, so the combo shows the undone choice.
        assertEquals(ClientConfig.DemoMode.NORMAL.ordinal(), visible(QComboBox.class).get(0).currentIndex(),
                "an undo on another page shows on the page shown next");
        click(button("Redo"));
        assertEquals(ClientConfig.DemoMode.HARD, ClientConfig.DEMO_MODE.get());
        click(button("< Back"));
        click(button("Theme"));
        String oldColor = ClientConfig.THEME_BG_BUTTON.get();
        // The first button with a blank label is taken as the colour swatch that opens the picker.
        click(visible(QPushButton.class).stream().filter(b -> b.text().getString().isBlank()).findFirst().orElseThrow());
        List<QSlider> sliders = visible(QSlider.class);
        // The last visible slider is taken as alpha; a press at its middle jumps it there, and OK
        // commits a changed colour.
        QSlider alpha = sliders.get(sliders.size() - 1);
        QPoint mid = alpha.mapToGlobal(new QPoint(alpha.width() / 2, alpha.height() / 2));
        screen.mouseClicked(mid.x(), mid.y(), 0);
        screen.mouseReleased(mid.x(), mid.y(), 0);
        click(button("OK"));
        String newColor = ClientConfig.THEME_BG_BUTTON.get();
        assertNotEquals(oldColor, newColor);

        // Set directly rather than through a row, to check that Save pushes config values into the
        // theme the preview uses.
        ClientConfig.THEME_TEXT_PRIMARY.set("#FF00FF00");
        click(button("Save"));
        assertEquals(0xFF00FF00, visible(QLabel.class).stream().filter(l -> l.text().getString().equals("Hello, World!"))
                .findFirst().orElseThrow().textColor().argb(), "the preview's label takes the saved text colour");
        String file = Files.readString(configDir.resolve("qtcraft_api-client.toml"));
        assertTrue(file.contains("demo_greeting = \"Hi\""), file);
        assertTrue(file.contains("demo_mode = \"HARD\""), file);
        // After Save the theme holds the picked colour: QTheme.BG.fore equals the parsed new
        // string.
        assertEquals(QTheme.parseHex(newColor), QTheme.BG.fore.argb());

        // Reset restores the defaults and the theme follows: bg_window moves from the seeded
        // #FF112233 to #FF1E1E1E.
        click(button("Reset"));
        assertEquals(ClientConfig.DemoMode.NORMAL, ClientConfig.DEMO_MODE.get());
        assertEquals("#FF1E1E1E", ClientConfig.THEME_BG_WINDOW.get());
        assertEquals(0xFF1E1E1E, QTheme.BG.window.argb());
    }

    /** Opened from the mod list, with a second config type: its button shows its values, and Escape returns. */
    @Test
    void aSecondTypeShowsItsOwnValuesAndClosingReturnsToTheParent() {
        ModConfigSpec.Builder builder = new ModConfigSpec.Builder();
        builder.define("motd", "Welcome");
        // A SERVER config with one string entry, which gives the index a Server button.
        container.registerConfig(ModConfig.Type.SERVER, builder.build());
        Screen modList = new Screen(Component.literal("Mods")) {};
        // Kept so that the shared static field points back at the setup screen for any test that
        // runs afterwards.
        QConfigurationScreen shown = screen;
        screen = (QConfigurationScreen) container.getCustomExtension(IConfigScreenFactory.class).orElseThrow()
                .createScreen(container, modList);
        try {
            Minecraft.getInstance().setScreen(screen);
            click(button("Server"));
            assertEquals("> Index -> Server", breadcrumb());
            assertEquals("Welcome", visible(QLineEdit.class).get(0).text());
            // Escape closes the screen back to its parent, the mod-list screen passed to
            // createScreen.
            screen.keyPressed(GLFW.GLFW_KEY_ESCAPE, 0, 0);
            assertSame(modList, Minecraft.getInstance().screen);
        } finally {
            screen = shown;
            Minecraft.getInstance().setScreen(shown);
        }
    }

    private static String breadcrumb() {
        // The first visible marquee label is taken as the breadcrumb.
        return visible(com.github.zenbetro.qtcraft_api.core.widget.info.QMarqueeLabel.class).get(0).text().getString();
    }

    private static QPushButton button(String text) {
        // Matching is by prefix after trimming, so a label that only starts with the text also
        // matches; the first in tree order wins, and a miss fails with the text.
        return visible(QPushButton.class).stream().filter(b -> b.text().getString().trim().startsWith(text))
                .findFirst().orElseThrow(() -> new AssertionError("no button " + text));
    }

    private static void click(QWidget w) {
        // Presses at the centre: a 40x20 widget is clicked at local (20,10), mapped to global
        // coordinates, with button 0.
        QPoint p = w.mapToGlobal(new QPoint(w.width() / 2, w.height() / 2));
        screen.mouseClicked(p.x(), p.y(), 0);
        screen.mouseReleased(p.x(), p.y(), 0);
    }

    /** The widgets of a type that are shown now, in tree order. */
    private static <T extends QWidget> List<T> visible(Class<T> type) {
        List<T> found = new ArrayList<>();
        // The walk starts at the screen's root window, so only widgets under it are found.
        collect(screen.widgetDelegate.rootWindow, type, found);
        return found;
    }

    private static <T extends QWidget> void collect(QWidget w, Class<T> type, List<T> found) {
        // Skipping an invisible widget also skips its whole subtree.
        if (!w.isVisible()) return;
        if (type.isInstance(w)) found.add(type.cast(w));
        // children() may hold objects that are not widgets; only QWidget children are descended
        // into.
        for (Object child : w.children()) if (child instanceof QWidget c) collect(c, type, found);
    }
}
