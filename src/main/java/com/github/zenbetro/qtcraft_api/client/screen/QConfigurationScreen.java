/*
 * Builds a paged settings editor for one mod's NeoForge config spec, drawn with the library's
 * widget tree through a delegate that receives every render, input and removal call. init discards
 * and rebuilds the widget tree and page lists, then restores the shown page and back history.
 * buildPages fills a stacked layout with an index page, a main page and one page per top-level
 * section of the loaded spec. Each input widget writes straight into its config value and records
 * an undo/redo step, and undo, redo, reset and navigation rebuild the visible page so its widgets
 * read the values again. Saving writes the spec to disk and reapplies the theme; it runs on Save,
 * Reset, Escape and before switching config type.
 */
package com.github.zenbetro.qtcraft_api.client.screen;

import com.electronwill.nightconfig.core.UnmodifiableConfig;
import com.github.zenbetro.qtcraft_api.core.QTheme;
import com.github.zenbetro.qtcraft_api.core.events.QPaintEvent;
import com.github.zenbetro.qtcraft_api.core.layouts.QFormLayout;
import com.github.zenbetro.qtcraft_api.core.layouts.QHBoxLayout;
import com.github.zenbetro.qtcraft_api.core.layouts.QStackedLayout;
import com.github.zenbetro.qtcraft_api.core.layouts.QVBoxLayout;
import com.github.zenbetro.qtcraft_api.core.painting.QColor;
import com.github.zenbetro.qtcraft_api.core.painting.QPainter;
import com.github.zenbetro.qtcraft_api.core.signal_slot.SignalSlotUtil;
import com.github.zenbetro.qtcraft_api.core.widget.QWidget;
import com.github.zenbetro.qtcraft_api.core.widget.button.QPushButton;
import com.github.zenbetro.qtcraft_api.core.widget.container.QMainWindow;
import com.github.zenbetro.qtcraft_api.core.widget.container.QScrollArea;
import com.github.zenbetro.qtcraft_api.core.widget.dialog.QColorDialog;
import com.github.zenbetro.qtcraft_api.core.widget.info.QLabel;
import com.github.zenbetro.qtcraft_api.core.widget.info.QMarqueeLabel;
import com.github.zenbetro.qtcraft_api.core.widget.info.QProgressBar;
import com.github.zenbetro.qtcraft_api.core.widget.info.QScrollTextLabel;
import com.github.zenbetro.qtcraft_api.core.widget.input.QCheckBox;
import com.github.zenbetro.qtcraft_api.core.widget.input.QComboBox;
import com.github.zenbetro.qtcraft_api.core.widget.input.QIntValidator;
import com.github.zenbetro.qtcraft_api.core.widget.input.QLineEdit;
import com.github.zenbetro.qtcraft_api.core.widget.input.QSlider;
import com.github.zenbetro.qtcraft_api.core.widget.input.QSpinBox;
import com.github.zenbetro.qtcraft_api.util.ThemeHelper;
import com.github.zenbetro.qtcraft_api.util.WidgetTooltip;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.resources.sounds.SimpleSoundInstance;
import net.minecraft.network.chat.Component;
import net.minecraft.sounds.SoundEvents;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.config.ModConfig;
import net.neoforged.fml.config.ModConfigs;
import net.neoforged.neoforge.common.ModConfigSpec;
import org.lwjgl.glfw.GLFW;

/**
 * The widget tree lives under widgetDelegate's root window, which init replaces each time it runs.
 */
public class QConfigurationScreen extends Screen {
    /**
     * A top-level entry of the spec whose value is itself a config; its index in sections plus 2
     * gives its page in the stacked layout.
     */
    private record SectionInfo(String key, UnmodifiableConfig subConfig) {}

    // ==================== Undo/Redo ====================

    private static class UndoRedoManager {
        /**
         * One reversible edit: undo restores the value from before the edit, and redo writes the
         * edited value again.
         */
        record Step(Runnable undo, Runnable redo) {}
        /**
         * Both deques are used as stacks: push and pop work at the head, so the most recent step
         * is always on top.
         */
        private final Deque<Step> undos = new ArrayDeque<>();
        private final Deque<Step> redos = new ArrayDeque<>();

        /**
         * A new edit empties the redo stack. For example, edit A, edit B, undo B, then edit C
         * leaves undos [C, A] and no redo, so B can no longer be redone.
         */
        void record(Runnable undo, Runnable redo) {
            undos.push(new Step(undo, redo));
            redos.clear();
        }

        boolean canUndo() { return !undos.isEmpty(); }
        boolean canRedo() { return !redos.isEmpty(); }

        /**
         * Pops the latest step, runs its undo body and moves it to the redo stack; with nothing to
         * undo the call does nothing.
         */
        void undo() {
            if (!canUndo()) return;
            Step s = undos.pop();
            s.undo.run();
            redos.push(s);
        }

        /**
         * Mirror of undo: the step moves back to the undo stack after its redo body runs.
         */
        void redo() {
            if (!canRedo()) return;
            Step s = redos.pop();
            s.redo.run();
            undos.push(s);
        }
    }

    // ==================== Instance fields ====================

    protected final WidgetScreenDelegate widgetDelegate = new WidgetScreenDelegate(this);
    /**
     * Supplies the mod id used to pick this mod's configs out of every registered config.
     */
    private ModContainer modContainer;
    /**
     * Screen shown again when this one closes.
     */
    private final Screen parent;
    /**
     * Spec of the config type being edited; it stays null until buildPages finds a config of this
     * mod, and save, reset and page rebuilds check it first.
     */
    private ModConfigSpec spec;
    /** The config type whose spec is loaded: the first available one until another is picked. */
    private ModConfig.Type configType;
    /**
     * Lives as long as the screen, so recorded steps survive the page rebuilds done by init.
     */
    private final UndoRedoManager undoRedoManager = new UndoRedoManager();
    /**
     * Stack of page indexes visited before the current one, most recent on top; goBack pops it and
     * updateBreadcrumb walks it to build the path.
     */
    private final Deque<Integer> navHistory = new ArrayDeque<>();

    // Stacked layout pages: 0 = index, 1 = main config page, 2.. = sections
    private final List<String> pageTitles = new ArrayList<>();
    /**
     * Parallel to the stacked layout's pages: each index holds the scroll area to refill for that
     * page, or null for the index or error page, which rebuildCurrentPage skips.
     */
    private final List<QScrollArea> pageScrollAreas = new ArrayList<>();
    /**
     * Top-level sub-configs of the spec in iteration order; section i is shown on page i + 2.
     */
    private final List<SectionInfo> sections = new ArrayList<>();

    // Widgets
    private QStackedLayout stackLayout;
    /**
     * Shows the path from the first visited page to the current one, rewritten by
     * updateBreadcrumb.
     */
    private QMarqueeLabel breadcrumbLabel;
    /**
     * Hidden while navHistory is empty, since there is then no page to return to.
     */
    private QPushButton backBtn;
    private QPushButton undoBtn;
    private QPushButton redoBtn;

    // ==================== Init ====================

    public QConfigurationScreen(ModContainer container, Screen parent) {
        // The same translation key gives the screen title and the heading label built in init.
        super(Component.translatable("qtcraft_api.configuration.title"));
        this.modContainer = container;
        this.parent = parent;
    }

    /**
     * Each call discards the whole widget tree and page lists and builds them again from the spec
     * of configType. The current page index and the back history are read first and put back
     * afterwards when that page still exists, so a rebuild keeps the user where they were; for
     * example, on page 3 with history [1, 0], the new tree opens on page 3 with Back visible.
     */
    @Override
    protected void init() {
        // 保存重建前的状态
        int savedPage = stackLayout != null ? stackLayout.currentIndex() : 0;
        // Copied because navHistory is cleared below and is refilled only after the new pages
        // exist.
        Deque<Integer> savedHistory = new ArrayDeque<>(navHistory);

        // Cleared so buildPages appends pages from index 0 again and the lists stay aligned with
        // the new stacked layout.
        pageTitles.clear();
        pageScrollAreas.clear();
        sections.clear();
        navHistory.clear();

        super.init();

        // 设置 QPushButton 全局点击音效
        QPushButton.soundPlayer = () ->
                Minecraft.getInstance().getSoundManager().play(SimpleSoundInstance.forUI(SoundEvents.UI_BUTTON_CLICK, 1.0F));

        // Root window
        widgetDelegate.rootWindow = new QMainWindow();
        // The root window spans the whole screen, at the size the screen has when init runs.
        widgetDelegate.rootWindow.setGeometry(0, 0, this.width, this.height);

        // Outer vertical layout
        QVBoxLayout outerLayout = new QVBoxLayout(widgetDelegate.rootWindow);
        outerLayout.setContentsMargins(12, 12, 12, 12);
        outerLayout.setSpacing(6);

        // Title
        QLabel title = new QLabel(Component.translatable("qtcraft_api.configuration.title"));
        title.setAlignment(QLabel.Alignment.Center);
        outerLayout.addWidget(title, 0, 4);

        // Stack container
        QWidget stackContainer = new QWidget();
        stackLayout = new QStackedLayout();
        stackContainer.setLayout(stackLayout);
        outerLayout.addWidget(stackContainer, 1);

        // Build all pages
        buildPages();

        // Navigation bar
        QWidget navBar = new QWidget();
        QHBoxLayout navLayout = new QHBoxLayout(navBar);
        navLayout.setContentsMargins(0, 0, 0, 0);
        navLayout.setSpacing(4);

        backBtn = new QPushButton(Component.literal("< Back"));
        backBtn.setOnClick(this::goBack);
        // Hidden here; the restore step below and the navigation methods show it once there is
        // history.
        backBtn.setVisible(false);
        navLayout.addWidget(backBtn, 0);

        breadcrumbLabel = new QMarqueeLabel(Component.literal(""));
        navLayout.addWidget(breadcrumbLabel, 1);

        undoBtn = new QPushButton(Component.literal("Undo"));
        undoBtn.setEnabled(false);
        undoBtn.setOnClick(this::undo);
        navLayout.addWidget(undoBtn, 0);

        redoBtn = new QPushButton(Component.literal("Redo"));
        redoBtn.setEnabled(false);
        redoBtn.setOnClick(this::redo);
        navLayout.addWidget(redoBtn, 0);

        QPushButton resetBtn = new QPushButton(Component.literal("Reset"));
        resetBtn.setOnClick(this::resetToDefaults);
        navLayout.addWidget(resetBtn, 0);

        QPushButton saveBtn = new QPushButton(Component.literal("Save"));
        saveBtn.setOnClick(this::saveAndClose);
        navLayout.addWidget(saveBtn, 0);

        outerLayout.addWidget(navBar, 0);

        // The undo stacks are kept across init, so the new buttons take their enabled state from
        // them.
        updateUndoRedoButtons();
        updateBreadcrumb();

        // 恢复重建前的导航状态
        if (savedPage < stackLayout.count()) {
            // The saved page is restored only when it exists in the rebuilt stack; a smaller stack
            // leaves the new layout's default page with no history.
            stackLayout.setCurrentIndex(savedPage);
            navHistory.addAll(savedHistory);
            backBtn.setVisible(!navHistory.isEmpty());
            updateBreadcrumb();
        }
    }

    // ==================== Page Building ====================

    private static String capitalize(String s) {
        // Null and empty input come back unchanged.
        if (s == null || s.isEmpty()) return s;
        // Only the first character is upper-cased, with the root locale, so "client" becomes
        // "Client" whatever the system locale is.
        return s.substring(0, 1).toUpperCase(Locale.ROOT) + s.substring(1);
    }

    /**
     * Fills stackLayout, pageTitles and pageScrollAreas in the same order, so index n in each list
     * refers to page n: 0 index, 1 main, 2 and up sections. It needs stackLayout created and the
     * three lists cleared before it runs.
     */
    private void buildPages() {
        // Get available config types
        List<ModConfig.Type> availableTypes = new ArrayList<>();
        // Each type is added once, at its first config owned by this mod, in the order of
        // ModConfig.Type.values(); the index page lists its buttons in this order.
        for (ModConfig.Type type : ModConfig.Type.values()) {
            for (ModConfig config : ModConfigs.getConfigSet(type)) {
                if (config.getModId().equals(modContainer.getModId())) {
                    availableTypes.add(type);
                    break;
                }
            }
        }

        // With no config for this mod, a single error page is added with a title and a null
        // scroll-area slot so the three lists stay aligned, and building stops.
        if (availableTypes.isEmpty()) {
            QWidget errorPage = new QWidget();
            QVBoxLayout errLayout = new QVBoxLayout(errorPage);
            QLabel error = new QLabel(Component.literal("No configs found"));
            error.setTextColor(new QColor(0xFFFF5555));
            errLayout.addWidget(error, 0, 4);
            stackLayout.addWidget(errorPage);
            pageTitles.add("Error");
            pageScrollAreas.add(null);
            return;
        }

        // Only the picked type's spec is loaded, the first available one until another type's
        // button on the index page is clicked.
        if (!availableTypes.contains(configType)) configType = availableTypes.get(0);

        // Load spec
        for (ModConfig config : ModConfigs.getConfigSet(configType)) {
            if (config.getModId().equals(modContainer.getModId())) {
                this.spec = (ModConfigSpec) config.getSpec();
                break;
            }
        }
        // Stops before adding any page when the chosen type yielded no spec.
        if (this.spec == null) return;

        // Collect sub-sections
        for (UnmodifiableConfig.Entry entry : this.spec.getValues().entrySet()) {
            // Only entries whose value is a nested config become sections; plain top-level values
            // are not collected here.
            if (entry.getValue() instanceof UnmodifiableConfig subConfig) {
                sections.add(new SectionInfo(entry.getKey(), subConfig));
            }
        }

        // Titles for pages 0 and 1; the main page is named after the config type, so CLIENT
        // becomes "Client".
        pageTitles.add("Index");
        pageTitles.add(capitalize(configType.name().toLowerCase(Locale.ROOT)));

        // Get value specs
        Map<String, Object> valueSpecs = this.spec.getSpec().valueMap();

        // Page 0: Index page
        QWidget indexPage = createIndexPage(availableTypes);
        stackLayout.addWidget(indexPage);
        // The index page has no scroll area, so a null keeps pageScrollAreas aligned with the page
        // indexes.
        pageScrollAreas.add(null); // placeholder for index page

        // Page 1: Main config page (flat values or section navigation buttons)
        QScrollArea scrollArea = new QScrollArea();
        QWidget content = new QWidget();
        QVBoxLayout vbox = new QVBoxLayout(content);
        vbox.setSpacing(8);

        // A spec with no sections shows all its values as one form on the main page; with any
        // section the main page holds only one navigation button per section.
        if (sections.isEmpty()) {
            QFormLayout form = new QFormLayout();
            form.setSpacing(6);
            form.setLabelWidth(140);
            form.setParentWidget(content);
            for (UnmodifiableConfig.Entry entry : this.spec.getValues().entrySet()) {
                if (entry.getValue() instanceof ModConfigSpec.ConfigValue<?> cv) {
                    // The value spec is looked up by the same top-level key and supplies the
                    // comment, range and enum class that createConfigRow uses.
                    ModConfigSpec.ValueSpec vs = (ModConfigSpec.ValueSpec) this.spec.getSpec().valueMap().get(entry.getKey());
                    createConfigRow(form, entry.getKey(), cv, vs);
                }
            }
        } else {
            for (int si = 0; si < sections.size(); si++) {
                SectionInfo sec = sections.get(si);
                // Captured per iteration, so each button opens its own section; the third section,
                // for example, opens page 4.
                int sectionPageIdx = si + 2;
                String secTitle = capitalize(sec.key);
                QPushButton sectionBtn = new QPushButton(Component.literal("  " + secTitle + "  >"));
                sectionBtn.setOnClick(() -> navigateToPage(sectionPageIdx));
                QWidget row = new QWidget();
                QHBoxLayout rowLayout = new QHBoxLayout(row);
                rowLayout.setContentsMargins(8, 0, 8, 0);
                rowLayout.addWidget(sectionBtn, 1);
                vbox.addWidget(row, 0);
            }
        }

        vbox.addStretch(1);
        scrollArea.setWidget(content);
        scrollArea.setWidgetResizable(true);
        stackLayout.addWidget(scrollArea);
        // Added as page 1, right after the index page, matching the type title added above.
        pageScrollAreas.add(scrollArea);

        // Pages 2+: Section pages (one per sub-config)
        for (int si = 0; si < sections.size(); si++) {
            // Section pages are appended in the same order as the buttons above, so button si
            // leads to page si + 2, whose title is also at si + 2.
            SectionInfo sec = sections.get(si);
            String secTitle = capitalize(sec.key);
            pageTitles.add(secTitle);

            QScrollArea sa = new QScrollArea();
            // Fills the section's form into the scroll area; rebuildCurrentPage later calls the
            // same method to refill it with fresh widgets.
            rebuildSectionPage(sa, si, valueSpecs);
            sa.setWidgetResizable(true);
            stackLayout.addWidget(sa);
            pageScrollAreas.add(sa);
        }
    }

    /**
     * Builds page 0: a prompt, then one fixed-width button per available config type, each in its
     * own row between two stretches.
     */
    private QWidget createIndexPage(List<ModConfig.Type> availableTypes) {
        QWidget page = new QWidget();
        QVBoxLayout layout = new QVBoxLayout(page);
        layout.setSpacing(10);
        layout.setContentsMargins(20, 30, 20, 20);

        QLabel prompt = new QLabel(Component.literal("Select a configuration type:"));
        prompt.setAlignment(QLabel.Alignment.Center);
        layout.addWidget(prompt, 0, 4);

        layout.addStretch(0);

        for (int t = 0; t < availableTypes.size(); t++) {
            ModConfig.Type type = availableTypes.get(t);
            String typeName = capitalize(type.name().toLowerCase(Locale.ROOT));

            QPushButton btn = new QPushButton(Component.literal(typeName + "  >"));
            btn.setFixedWidth(200);

            // 所有类型按钮都跳到 page 1 (主配置页 + 区块导航面板)
            btn.setOnClick(() -> {
                // Another type's pages are built from its spec; the shown type's edits are saved first.
                if (type != configType) {
                    // The shown type's edits are written to disk before configType changes,
                    // because the rebuild below replaces spec and every shown widget.
                    saveConfig();
                    configType = type;
                    // Rebuilding through init swaps in the pages of the new type while keeping the
                    // current page index and back history.
                    init();
                }
                // Runs after the rebuild in both branches, so it opens page 1 of whichever type is
                // now loaded; if page 1 is already shown nothing changes.
                navigateToPage(1);
            });

            QWidget row = new QWidget();
            QHBoxLayout rowLayout = new QHBoxLayout(row);
            rowLayout.setContentsMargins(0, 0, 0, 0);
            rowLayout.addStretch(1);
            rowLayout.addWidget(btn);
            rowLayout.addStretch(1);
            layout.addWidget(row, 0);
        }

        layout.addStretch(1);
        return page;
    }

    /**
     * Accepts a leading # followed by six to eight hex digits of either case; null is rejected.
     */
    private static boolean isHexColor(String s) {
        return s != null && s.matches("^#[0-9A-Fa-f]{6,8}$");
    }

    /**
     * Parse hex color string to ARGB integer.
     * Supports #RRGGBB (opaque) and #AARRGGBB (with alpha).
     */
    private static int parseHexColor(String s) {
        // Null returns the same value as text that cannot be parsed.
        if (s == null) return 0xFF000000;
        s = s.trim();
        if (s.startsWith("#")) s = s.substring(1);
        // Six digits get an FF alpha prefix, so "#336699" is read as FF336699.
        if (s.length() == 6) {
            // RRGGBB → FF RRGGBB (alpha defaults to FF)
            s = "FF" + s;
        }
        // Parsing as long keeps values with the top bit set in range: "FF336699" is 4281558681 as
        // a long, and the int cast keeps the same 32 bits, giving a negative int.
        try {
            // Use parseLong to handle alpha >= 0x80 as unsigned
            return (int) Long.parseLong(s, 16);
        } catch (NumberFormatException e) {
            return 0xFF000000;
        }
    }

    /**
     * Chooses an editor for one config value and adds it to the form with its translated label.
     * The theme-colour check comes first, so a String value under "theme." whose default is a hex
     * colour gets a colour picker instead of a text field; other values are matched by their
     * ConfigValue subclass, then by the type of their default.
     */
    private void createConfigRow(QFormLayout form, String key, ModConfigSpec.ConfigValue<?> cv, ModConfigSpec.ValueSpec vs) {
        Component labelText = Component.translatable("qtcraft_api.configuration." + key);
        // The spec's comment, when present and not empty, becomes the tooltip of both the label
        // and the editor.
        String comment = vs != null ? vs.getComment() : "";

        QWidget input;
        boolean isThemeColor = key.startsWith("theme.") &&
                cv.getDefault() instanceof String hex && isHexColor(hex);

        if (isThemeColor) {
            @SuppressWarnings("unchecked")
            ModConfigSpec.ConfigValue<String> sv = (ModConfigSpec.ConfigValue<String>) cv;
            input = createThemeColorWidget(key, sv);
        } else if (cv instanceof ModConfigSpec.BooleanValue bv) {
            input = createBooleanWidget(bv);
        } else if (cv instanceof ModConfigSpec.IntValue iv) {
            input = createIntWidget(iv, vs);
        } else if (cv instanceof ModConfigSpec.LongValue lv) {
            input = createLongWidget(lv);
        } else if (cv instanceof ModConfigSpec.DoubleValue dv) {
            input = createDoubleWidget(dv);
        } else {
            // Plain ConfigValue instances are recognised only through their default: a String gets
            // a text field, any enum a combo box, and anything else a warning label naming the
            // default's class.
            Object def = cv.getDefault();
            if (def instanceof String) {
                input = createStringWidget(cv);
            } else if (def instanceof Enum<?>) {
                input = createEnumWidget(cv, vs);
            } else {
                QLabel warn = new QLabel(Component.literal("Unsupported: " + (def != null ? def.getClass().getSimpleName() : "null")));
                warn.setTextColor(new QColor(0xFFFF5555));
                input = warn;
            }
        }

        QScrollTextLabel labelWidget = new QScrollTextLabel(labelText);
        if (comment != null && !comment.isEmpty()) {
            labelWidget.setToolTip(WidgetTooltip.create(Component.literal(comment)));
            input.setToolTip(WidgetTooltip.create(Component.literal(comment)));
        }
        form.addRow(labelWidget, input);
    }

    /**
     * Builds a swatch button and a hex label for one colour string. The swatch paints whatever cv
     * holds at paint time, so it follows the value when it repaints; picking a colour writes cv
     * directly and records no undo step.
     */
    private QWidget createThemeColorWidget(String key, ModConfigSpec.ConfigValue<String> cv) {
        QWidget container = new QWidget();
        QHBoxLayout row = new QHBoxLayout(container);
        row.setContentsMargins(0, 0, 0, 0);
        row.setSpacing(4);

        // Color preview box drawn in paintEvent, supports alpha
        QPushButton colorBtn = new QPushButton(Component.literal("     ")) {
            @Override
            protected void paintEvent(QPaintEvent e) {
                QPainter p = e.painter();
                if (p == null) return;
                // Unparseable text paints the parseHexColor fallback instead of failing the paint.
                int argb = parseHexColor(cv.get());
                p.fillRect(0, 0, width(), height(), new QColor(argb));
                p.setColor(QTheme.BORDER.normal);
                p.drawRect(0, 0, width() - 1, height() - 1);
            }
        };
        colorBtn.setFixedSize(36, 20);

        // Hex label showing the current value
        QLabel hexLabel = new QLabel(Component.literal(cv.get()));
        hexLabel.setTextColor(QTheme.TEXT.primary);

        QWidget center = new QWidget();
        // Hidden host for the colour dialog, attached to the root window and inset by 100 on each
        // side horizontally and 12 vertically, using the screen size at build time.
        center.setGeometry(100, 12, this.width - 200, this.height - 24);
        center.setParent(widgetDelegate.rootWindow);
        center.setVisible(false);

        colorBtn.setOnClick(() -> {
            // The dialog opens on the value at click time, not the one shown when the row was
            // built.
            int currentArgb = parseHexColor(cv.get());
            QColorDialog.getColorRect(center, new QColor(currentArgb), (color, accepted) -> {
                if (accepted && color != null) {
                    // Reconstruct #AARRGGBB hex string
                    String hex = String.format("#%02X%02X%02X%02X", color.alpha(), color.red(), color.green(), color.blue());
                    // The format always writes eight digits with alpha first, so a six-digit
                    // default comes back as #AARRGGBB; alpha 255, red 16, green 32 and blue 48
                    // give "#FF102030".
                    cv.set(hex);
                    hexLabel.setText(Component.literal(hex));
                    // Repaints the swatch so it draws the newly stored value.
                    colorBtn.update();
                }
            });
        });

        row.addWidget(colorBtn, 0);
        row.addWidget(hexLabel, 1);

        return container;
    }

    /**
     * Fills scrollArea with the rows of section secIdx, keying each value as section key, dot,
     * entry key; entry "accent" in section "theme" becomes "theme.accent", which is both the
     * value-spec path and the label's translation suffix.
     */
    private void rebuildSectionPage(
            QScrollArea scrollArea, int secIdx,
            Map<String, Object> valueSpecs) {
        SectionInfo sec = sections.get(secIdx);

        // 特殊处理 theme 配置: 左属性 + 右预览
        if (sec.key.equals("theme")) {
            // The section keyed "theme" gets its form beside a preview panel, each in its own
            // scroll area with equal weight.
            QWidget splitContent = new QWidget();
            QHBoxLayout splitLayout = new QHBoxLayout(splitContent);
            splitLayout.setContentsMargins(0, 0, 0, 0);
            splitLayout.setSpacing(8);

            // 左侧: 属性表单
            QScrollArea leftScroll = new QScrollArea();
            QWidget formContent = new QWidget();
            QFormLayout form = new QFormLayout(formContent);
            form.setSpacing(6);
            form.setLabelWidth(140);

            // Only direct ConfigValue entries get rows; configs nested inside a section are not
            // shown.
            for (UnmodifiableConfig.Entry entry : sec.subConfig.entrySet()) {
                String subKey = entry.getKey();
                String fullKey = sec.key + "." + subKey;
                Object raw = entry.getValue();
                if (raw instanceof ModConfigSpec.ConfigValue<?> cv) {
                    ModConfigSpec.ValueSpec vs = null;
                    // Value specs are looked up by the dotted full path; anything other than a
                    // ValueSpec leaves vs null, and the row then gets no tooltip, range or enum
                    // class from the spec.
                    Object vsObj = spec.getSpec().get(fullKey);
                    if (vsObj instanceof ModConfigSpec.ValueSpec) vs = (ModConfigSpec.ValueSpec) vsObj;
                    createConfigRow(form, fullKey, cv, vs);
                }
            }

            leftScroll.setWidget(formContent);
            leftScroll.setWidgetResizable(true);
            splitLayout.addWidget(leftScroll, 1);

            // 右侧: 预览面板
            QScrollArea rightScroll = new QScrollArea();
            rightScroll.setWidget(createThemePreview());
            rightScroll.setWidgetResizable(true);
            splitLayout.addWidget(rightScroll, 1);

            scrollArea.setWidget(splitContent);
            return;
        }

        // 其他配置: 普通表单
        QWidget content = new QWidget();
        QFormLayout form = new QFormLayout(content);
        form.setSpacing(6);
        form.setLabelWidth(140);

        for (UnmodifiableConfig.Entry entry : sec.subConfig.entrySet()) {
            String subKey = entry.getKey();
            String fullKey = sec.key + "." + subKey;
            Object raw = entry.getValue();
            if (raw instanceof ModConfigSpec.ConfigValue<?> cv) {
                ModConfigSpec.ValueSpec vs = null;
                Object vsObj = spec.getSpec().get(fullKey);
                if (vsObj instanceof ModConfigSpec.ValueSpec) vs = (ModConfigSpec.ValueSpec) vsObj;
                createConfigRow(form, fullKey, cv, vs);
            }
        }

        scrollArea.setWidget(content);
    }

    /** 创建主题预览面板 — 包含各类控件展示当前主题色 */
    private QWidget createThemePreview() {
        // Sample widgets with fixed demo values; they hold no config state and only show how the
        // currently applied theme draws each kind of widget. The panel is rebuilt with the theme
        // section page, so after a save it takes the newly applied colours.
        QWidget panel = new QWidget();
        QVBoxLayout layout = new QVBoxLayout(panel);
        layout.setSpacing(10);

        QLabel title = new QLabel(Component.literal("  Preview"));
        title.setTextColor(QTheme.TEXT.title);
        layout.addWidget(title, 0);

        // 按钮
        QPushButton btn = new QPushButton(Component.literal("Sample Button"));
        layout.addWidget(btn, 0);

        // 复选框
        QCheckBox cb = new QCheckBox(Component.literal("Sample Checkbox"));
        cb.setChecked(true);
        layout.addWidget(cb, 0);

        // 滑块
        QSlider slider = new QSlider();
        slider.setRange(0, 100);
        slider.setValue(60);
        layout.addWidget(slider, 0);

        // 数字输入
        QSpinBox spin = new QSpinBox();
        spin.setRange(0, 100);
        spin.setValue(42);
        layout.addWidget(spin, 0);

        // 文本框
        QLineEdit edit = new QLineEdit("Sample text");
        edit.setPlaceholderText("Type here...");
        layout.addWidget(edit, 0);

        // 下拉框
        QComboBox combo = new QComboBox();
        combo.addItem("Option A");
        combo.addItem("Option B");
        combo.addItem("Option C");
        layout.addWidget(combo, 0);

        // 进度条
        QProgressBar prog = new QProgressBar();
        prog.setRange(0, 100);
        prog.setValue(67);
        layout.addWidget(prog, 0);

        // 文字标签
        QLabel text = new QLabel(Component.literal("Hello, World!"));
        text.setTextColor(QTheme.TEXT.primary);
        layout.addWidget(text, 0);

        QLabel secondary = new QLabel(Component.literal("Secondary text"));
        secondary.setTextColor(QTheme.TEXT.secondary);
        layout.addWidget(secondary, 0);

        // 禁用按钮
        QPushButton disabledBtn = new QPushButton(Component.literal("Disabled"));
        disabledBtn.setEnabled(false);
        layout.addWidget(disabledBtn, 0);

        layout.addStretch(1);

        return panel;
    }


    /**
     * Only the visible page gets fresh widgets that read the current config values. Other pages
     * keep the widgets from their last build until they are shown again. Page 0 and pages with
     * no scroll area are skipped.
     */
    private void rebuildCurrentPage() {
        // Nothing to rebuild before a spec is loaded.
        if (spec == null) return;
        int idx = stackLayout.currentIndex();
        // Page 0 and indexes past the recorded pages are left as they are.
        if (idx <= 0 || idx >= pageScrollAreas.size()) return;

        QScrollArea sa = pageScrollAreas.get(idx);
        if (sa == null) return;

        Map<String, Object> valueSpecs = spec.getSpec().valueMap();

        // Page 1 is rebuilt with the same rules buildPages uses, so the two branches must be
        // changed together.
        if (idx == 1) {
            // Main config page
            QWidget content = new QWidget();
            QVBoxLayout vbox = new QVBoxLayout(content);
            vbox.setSpacing(8);

            if (sections.isEmpty()) {
                QFormLayout form = new QFormLayout();
                form.setSpacing(6);
                form.setLabelWidth(140);
                form.setParentWidget(content);
                for (UnmodifiableConfig.Entry entry : spec.getValues().entrySet()) {
                    if (entry.getValue() instanceof ModConfigSpec.ConfigValue<?> cv) {
                        ModConfigSpec.ValueSpec vs = (ModConfigSpec.ValueSpec) spec.getSpec().valueMap().get(entry.getKey());
                        createConfigRow(form, entry.getKey(), cv, vs);
                    }
                }
            } else {
                for (int si = 0; si < sections.size(); si++) {
                    int sectionPageIdx = si + 2;
                    String secTitle = capitalize(sections.get(si).key);
                    QPushButton sectionBtn = new QPushButton(Component.literal("  " + secTitle + "  >"));
                    sectionBtn.setOnClick(() -> navigateToPage(sectionPageIdx));
                    QWidget row = new QWidget();
                    QHBoxLayout rowLayout = new QHBoxLayout(row);
                    rowLayout.setContentsMargins(8, 0, 8, 0);
                    rowLayout.addWidget(sectionBtn, 1);
                    vbox.addWidget(row, 0);
                }
            }
            vbox.addStretch(1);
            sa.setWidget(content);
            return;
        }

        // Section pages start at 2, so page 2 is section 0.
        int secIdx = idx - 2;
        if (secIdx >= 0 && secIdx < sections.size()) {
            rebuildSectionPage(sa, secIdx, valueSpecs);
        }
    }

    // ==================== Navigation ====================

    private void navigateToPage(int pageIdx) {
        // Out-of-range targets are ignored, and a move to the page already shown pushes nothing
        // onto the history.
        if (pageIdx < 0 || pageIdx >= stackLayout.count()) return;
        int current = stackLayout.currentIndex();
        if (current != pageIdx) {
            // The page being left is pushed before switching, so goBack returns to it.
            navHistory.push(current);
            stackLayout.setCurrentIndex(pageIdx);
            // The newly shown page is refilled from the current config values before it is drawn,
            // since edits, undo or reset may have changed them while it was hidden.
            rebuildCurrentPage();
            updateBreadcrumb();
            backBtn.setVisible(true);
        }
    }

    /**
     * Returns to the most recent page in navHistory and rebuilds it; with an empty history the
     * call does nothing.
     */
    private void goBack() {
        if (navHistory.isEmpty()) return;
        int prev = navHistory.pop();
        stackLayout.setCurrentIndex(prev);
        rebuildCurrentPage();
        updateBreadcrumb();
        // Back disappears once the history is used up.
        backBtn.setVisible(!navHistory.isEmpty());
    }

    /**
     * Writes the path from the oldest visited page to the current one into the breadcrumb label.
     */
    private void updateBreadcrumb() {
        int idx = stackLayout.currentIndex();
        if (idx < 0 || idx >= pageTitles.size()) return;
        StringBuilder path = new StringBuilder("> ");
        List<String> segments = new ArrayList<>();
        // Iteration runs from the top of the stack, the newest entry, so each title is inserted at
        // the front to get oldest first; visiting pages 0, 1 and then 3 leaves history [1, 0] and
        // gives "> Index -> Client -> " followed by page 3's title.
        for (int p : navHistory) {
            // History entries without a title are skipped instead of failing.
            if (p < pageTitles.size()) segments.add(0, pageTitles.get(p));
        }
        segments.add(pageTitles.get(idx));
        for (int i = 0; i < segments.size(); i++) {
            if (i > 0) path.append(" -> ");
            path.append(segments.get(i));
        }
        breadcrumbLabel.setText(Component.literal(path.toString()));
    }

    // ==================== Undo/Redo ====================

    private void recordChange(Runnable undoBody, Runnable redoBody) {
        // Every widget change passes through here, so the Undo button is enabled as soon as a step
        // exists and Redo is disabled by the cleared redo stack.
        undoRedoManager.record(undoBody, redoBody);
        updateUndoRedoButtons();
    }

    /**
     * The page is rebuilt after the undo body runs, because its widgets still show the value that
     * was just reverted.
     */
    private void undo() {
        undoRedoManager.undo();
        rebuildCurrentPage();
        updateUndoRedoButtons();
    }

    private void redo() {
        undoRedoManager.redo();
        rebuildCurrentPage();
        updateUndoRedoButtons();
    }

    private void updateUndoRedoButtons() {
        undoBtn.setEnabled(undoRedoManager.canUndo());
        redoBtn.setEnabled(undoRedoManager.canRedo());
    }

    /**
     * Every value in the spec, nested sections included, is set to its default and saved at once.
     * The reset is not recorded as a step, so earlier steps stay on the stacks and can still be
     * undone or redone afterwards.
     */
    private void resetToDefaults() {
        if (spec == null) return;
        resetEntry(spec.getValues());
        rebuildCurrentPage();
        // Saving also reapplies the theme, so reset colours take effect immediately.
        saveConfig();
        updateUndoRedoButtons();
    }

    @SuppressWarnings({"rawtypes", "unchecked"})
    private void resetEntry(UnmodifiableConfig config) {
        // Walks the config tree depth-first: leaf values are reset, nested configs are descended
        // into, and any other entry is left alone.
        for (UnmodifiableConfig.Entry entry : config.entrySet()) {
            Object raw = entry.getValue();
            if (raw instanceof ModConfigSpec.ConfigValue cv) {
                cv.set(cv.getDefault());
            } else if (raw instanceof UnmodifiableConfig sub) {
                resetEntry(sub);
            }
        }
    }

    // ==================== Widget factories ====================

    private QWidget createBooleanWidget(ModConfigSpec.BooleanValue bv) {
        // The checkbox text mirrors the value as "true" or "false" and is rewritten on each
        // toggle.
        QCheckBox cb = new QCheckBox(Component.literal(String.valueOf(bv.get())));
        cb.setChecked(bv.get());
        cb.connect(QCheckBox.TOGGLED, this, SignalSlotUtil.createSlotConsumer(
                "bool_" + System.identityHashCode(bv), (self, checked) -> {
                    // The old value is read before writing so the recorded step can restore it.
                    boolean oldVal = bv.get();
                    bv.set(checked);
                    cb.setText(Component.literal(String.valueOf(checked)));
                    recordChange(() -> bv.set(oldVal), () -> bv.set(checked));
                }));
        return cb;
    }

    /**
     * Picks a slider for short ranges and a spin box otherwise, using the spec's integer bounds,
     * or the full int range when the spec gives none.
     */
    private QWidget createIntWidget(ModConfigSpec.IntValue iv, ModConfigSpec.ValueSpec vs) {
        int min = Integer.MIN_VALUE, max = Integer.MAX_VALUE;
        if (vs != null && vs.getRange() != null) {
            ModConfigSpec.Range<?> range = vs.getRange();
            Object rMin = range.getMin(), rMax = range.getMax();
            // Bounds that are not Integer keep the int limits.
            if (rMin instanceof Integer) min = (Integer) rMin;
            if (rMax instanceof Integer) max = (Integer) rMax;
        }

        // Computed as long because max - min overflows an int for wide ranges; with no range,
        // MAX_VALUE - MIN_VALUE is 4294967295, which selects the spin box, while a range of 0 to
        // 100 gives 100 and a slider.
        long rangeSize = (long) max - min;
        if (rangeSize < 200) {
            QSlider slider = new QSlider();
            slider.setRange(min, max);
            slider.setValue(iv.get());
            slider.connect(QSlider.VALUE_CHANGED, this, SignalSlotUtil.createSlotConsumer(
                    "intSlider_" + System.identityHashCode(iv), (self, val) -> {
                        // Each emitted value change records its own step, so moving through
                        // several values is undone one value at a time.
                        int oldVal = iv.get();
                        iv.set(val);
                        recordChange(() -> iv.set(oldVal), () -> iv.set(val));
                    }));
            return slider;
        } else {
            QSpinBox spin = new QSpinBox();
            spin.setRange(min, max);
            spin.setValue(iv.get());
            spin.connect(QSpinBox.VALUE_CHANGED, this, SignalSlotUtil.createSlotConsumer(
                    "intSpin_" + System.identityHashCode(iv), (self, val) -> {
                        int oldVal = iv.get();
                        iv.set(val);
                        recordChange(() -> iv.set(oldVal), () -> iv.set(val));
                    }));
            return spin;
        }
    }

    private QWidget createLongWidget(ModConfigSpec.LongValue lv) {
        QLineEdit edit = new QLineEdit(String.valueOf(lv.get()));
        // The editor accepts only text the int validator allows, within the int range, though the
        // value is stored as a long.
        edit.setValidator(new QIntValidator(Integer.MIN_VALUE, Integer.MAX_VALUE));
        edit.connect(QLineEdit.TEXT_CHANGED, this, SignalSlotUtil.createSlotConsumer(
                "long_" + System.identityHashCode(lv), (self, text) -> {
                    // Text that does not parse, such as an empty field or a lone "-", throws and
                    // is ignored, leaving the config value unchanged and recording no step.
                    try {
                        long oldVal = lv.get();
                        // Each parsable edit records a step, so typing "123" records three: 1, 12
                        // and 123.
                        long newVal = Long.parseLong(text);
                        lv.set(newVal);
                        recordChange(() -> lv.set(oldVal), () -> lv.set(newVal));
                    } catch (NumberFormatException ignored) {}
                }));
        return edit;
    }

    /**
     * Same flow as the long editor without a validator; text such as "1." parses as 1.0, while an
     * empty field is ignored.
     */
    private QWidget createDoubleWidget(ModConfigSpec.DoubleValue dv) {
        QLineEdit edit = new QLineEdit(String.valueOf(dv.get()));
        edit.connect(QLineEdit.TEXT_CHANGED, this, SignalSlotUtil.createSlotConsumer(
                "double_" + System.identityHashCode(dv), (self, text) -> {
                    try {
                        double oldVal = dv.get();
                        double newVal = Double.parseDouble(text);
                        dv.set(newVal);
                        recordChange(() -> dv.set(oldVal), () -> dv.set(newVal));
                    } catch (NumberFormatException ignored) {}
                }));
        return edit;
    }

    @SuppressWarnings("unchecked")
    private QWidget createStringWidget(ModConfigSpec.ConfigValue<?> cv) {
        // createConfigRow routes here only values whose default is a String.
        QLineEdit edit = new QLineEdit((String) cv.get());
        edit.connect(QLineEdit.TEXT_CHANGED, this, SignalSlotUtil.createSlotConsumer(
                "string_" + System.identityHashCode(cv), (self, text) -> {
                    String oldVal = (String) cv.get();
                    ((ModConfigSpec.ConfigValue<String>) cv).set(text);
                    recordChange(() -> ((ModConfigSpec.ConfigValue<String>) cv).set(oldVal),
                            () -> ((ModConfigSpec.ConfigValue<String>) cv).set(text));
                }));
        return edit;
    }

    /**
     * Lists the enum's constants by name in declaration order and selects the one matching the
     * current value.
     */
    @SuppressWarnings({"unchecked", "rawtypes"})
    private QWidget createEnumWidget(ModConfigSpec.ConfigValue<?> cv, ModConfigSpec.ValueSpec vs) {
        // The enum class comes from the value spec when it names an enum, otherwise from the
        // default's class; with neither, the combo box stays empty.
        Class<?> clazz = vs != null ? vs.getClazz() : null;
        if (clazz == null || !clazz.isEnum()) {
            Object def = cv.getDefault();
            if (def != null) clazz = def.getClass();
        }

        Enum<?>[] constants = clazz != null ? (Enum<?>[]) clazz.getEnumConstants() : new Enum<?>[0];

        QComboBox combo = new QComboBox();
        int selIdx = 0;
        Enum<?> current = (Enum<?>) cv.get();
        for (int i = 0; i < constants.length; i++) {
            combo.addItem(constants[i].name());
            // Identity comparison suffices for enum constants; if none matches, the first item
            // stays selected.
            if (constants[i] == current) selIdx = i;
        }
        combo.setCurrentIndex(selIdx);

        combo.connect(QComboBox.CURRENT_INDEX_CHANGED, this, SignalSlotUtil.createSlotConsumer(
                "enum_" + System.identityHashCode(cv), (self, idx) -> {
                    // Indexes outside the constant list, such as -1, are ignored.
                    if (idx >= 0 && idx < constants.length) {
                        Enum<?> oldVal = (Enum<?>) cv.get();
                        Enum<?> newVal = constants[idx];
                        ((ModConfigSpec.ConfigValue) cv).set(newVal);
                        recordChange(() -> ((ModConfigSpec.ConfigValue) cv).set(oldVal),
                                () -> ((ModConfigSpec.ConfigValue) cv).set(newVal));
                    }
                }));
        return combo;
    }

    // ==================== Save/Close ====================

    private void saveAndClose() {
        // The config is saved and the theme applied, but the screen stays open. The page is built
        // again so its labels take the applied theme's text colours.
        saveConfig();
        rebuildCurrentPage();
        widgetDelegate.rootWindow.updateLayout();
    }

    /**
     * Writes the spec to its file and applies the theme; does nothing before a spec is loaded.
     * Called by Save, Reset, Escape and before switching config type.
     */
    private void saveConfig() {
        if (spec != null) {
            spec.save();  // 写入配置文件
            ThemeHelper.applyTheme(); // 配置变更即生效
        }
    }

    @Override
    public void onClose() {
        // Closing returns to the screen this one was opened from, such as the mod list.
        this.minecraft.setScreen(parent);
    }

    // ==================== Rendering & Input ====================

    @Override
    public void render(GuiGraphics guiGraphics, int mouseX, int mouseY, float partialTick) {
        // The base screen draws first and the widget tree is drawn over it.
        super.render(guiGraphics, mouseX, mouseY, partialTick);
        widgetDelegate.render(guiGraphics, mouseX, mouseY, partialTick);
    }

    @Override
    public boolean mouseClicked(double mouseX, double mouseY, int button) {
        // Widgets get each click first; the base screen sees it only when no widget consumed it.
        if (widgetDelegate.mouseClicked(mouseX, mouseY, button)) return true;
        return super.mouseClicked(mouseX, mouseY, button);
    }

    @Override
    public boolean mouseReleased(double mouseX, double mouseY, int button) {
        if (widgetDelegate.mouseReleased(mouseX, mouseY, button)) return true;
        return super.mouseReleased(mouseX, mouseY, button);
    }

    @Override
    public void mouseMoved(double mouseX, double mouseY) {
        // Move events go to both, since neither returns a result to stop on.
        widgetDelegate.mouseMoved(mouseX, mouseY);
        super.mouseMoved(mouseX, mouseY);
    }

    @Override
    public boolean mouseDragged(double mouseX, double mouseY, int button, double dragX, double dragY) {
        // Only position and button reach the widgets; the drag deltas go only to the base screen.
        if (widgetDelegate.mouseDragged(mouseX, mouseY, button)) return true;
        return super.mouseDragged(mouseX, mouseY, button, dragX, dragY);
    }

    @Override
    public boolean mouseScrolled(double mouseX, double mouseY, double scrollX, double scrollY) {
        // Only the vertical scroll amount is passed to the widgets.
        if (widgetDelegate.mouseScrolled(mouseX, mouseY, scrollY)) return true;
        return super.mouseScrolled(mouseX, mouseY, scrollX, scrollY);
    }

    @Override
    public boolean keyPressed(int keyCode, int scanCode, int modifiers) {
        // Escape saves first and then goes straight to the base screen, bypassing the widgets; the
        // base screen closes through onClose.
        if (keyCode == GLFW.GLFW_KEY_ESCAPE) {
            saveConfig();
            return super.keyPressed(keyCode, scanCode, modifiers);
        }
        if (widgetDelegate.keyPressed(keyCode, scanCode, modifiers)) return true;
        return super.keyPressed(keyCode, scanCode, modifiers);
    }

    @Override
    public boolean keyReleased(int keyCode, int scanCode, int modifiers) {
        // Escape's release also skips the widgets, matching keyPressed.
        if (keyCode == GLFW.GLFW_KEY_ESCAPE) {
            return super.keyReleased(keyCode, scanCode, modifiers);
        }
        if (widgetDelegate.keyReleased(keyCode, scanCode, modifiers)) return true;
        return super.keyReleased(keyCode, scanCode, modifiers);
    }

    @Override
    public boolean charTyped(char codePoint, int modifiers) {
        if (widgetDelegate.charTyped(codePoint, modifiers)) return true;
        return super.charTyped(codePoint, modifiers);
    }

    @Override
    public void removed() {
        // The delegate is told after the base screen's own removal handling.
        super.removed();
        widgetDelegate.removed();
    }
}
