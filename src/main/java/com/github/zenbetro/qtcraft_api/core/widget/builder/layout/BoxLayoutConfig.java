package com.github.zenbetro.qtcraft_api.core.widget.builder.layout;

import com.github.zenbetro.qtcraft_api.core.layouts.QLayout;
import com.github.zenbetro.qtcraft_api.core.modelview.QStringListModel;
import com.github.zenbetro.qtcraft_api.core.widget.QWidget;
import com.github.zenbetro.qtcraft_api.core.widget.builder.ButtonCfg;
import com.github.zenbetro.qtcraft_api.core.widget.builder.CheckBoxCfg;
import com.github.zenbetro.qtcraft_api.core.widget.builder.ComboBoxCfg;
import com.github.zenbetro.qtcraft_api.core.widget.builder.FrameCfg;
import com.github.zenbetro.qtcraft_api.core.widget.builder.GradientButtonCfg;
import com.github.zenbetro.qtcraft_api.core.widget.builder.GroupBoxCfg;
import com.github.zenbetro.qtcraft_api.core.widget.builder.IconButtonCfg;
import com.github.zenbetro.qtcraft_api.core.widget.builder.LabelCfg;
import com.github.zenbetro.qtcraft_api.core.widget.builder.ListViewCfg;
import com.github.zenbetro.qtcraft_api.core.widget.builder.RadioButtonCfg;
import com.github.zenbetro.qtcraft_api.core.widget.builder.ScrollAreaCfg;
import com.github.zenbetro.qtcraft_api.core.widget.builder.SliderCfg;
import com.github.zenbetro.qtcraft_api.core.widget.builder.SpinBoxCfg;
import com.github.zenbetro.qtcraft_api.core.widget.builder.SplitterCfg;
import com.github.zenbetro.qtcraft_api.core.widget.builder.StatusBarCfg;
import com.github.zenbetro.qtcraft_api.core.widget.builder.TableViewCfg;
import com.github.zenbetro.qtcraft_api.core.widget.builder.TabsCfg;
import com.github.zenbetro.qtcraft_api.core.widget.builder.TextFieldCfg;
import com.github.zenbetro.qtcraft_api.core.widget.builder.ToggleButtonCfg;
import com.github.zenbetro.qtcraft_api.core.widget.builder.ToolButtonCfg;
import com.github.zenbetro.qtcraft_api.core.widget.builder.TreeViewCfg;
import com.github.zenbetro.qtcraft_api.core.widget.builder.UI;
import com.github.zenbetro.qtcraft_api.core.widget.builder.WidgetCfg;
import com.github.zenbetro.qtcraft_api.core.widget.button.QGradientButton;
import com.github.zenbetro.qtcraft_api.core.widget.button.QIconButton;
import com.github.zenbetro.qtcraft_api.core.widget.button.QPushButton;
import com.github.zenbetro.qtcraft_api.core.widget.button.QRadioButton;
import com.github.zenbetro.qtcraft_api.core.widget.button.QToggleButton;
import com.github.zenbetro.qtcraft_api.core.widget.button.QToolButton;
import com.github.zenbetro.qtcraft_api.core.widget.container.QFrame;
import com.github.zenbetro.qtcraft_api.core.widget.container.QGroupBox;
import com.github.zenbetro.qtcraft_api.core.widget.container.QScrollArea;
import com.github.zenbetro.qtcraft_api.core.widget.info.QLabel;
import com.github.zenbetro.qtcraft_api.core.widget.info.QProgressBar;
import com.github.zenbetro.qtcraft_api.core.widget.info.QSplitter;
import com.github.zenbetro.qtcraft_api.core.widget.info.QStatusBar;
import com.github.zenbetro.qtcraft_api.core.widget.input.QCheckBox;
import com.github.zenbetro.qtcraft_api.core.widget.input.QComboBox;
import com.github.zenbetro.qtcraft_api.core.widget.input.QLineEdit;
import com.github.zenbetro.qtcraft_api.core.widget.input.QSlider;
import com.github.zenbetro.qtcraft_api.core.widget.input.QSpinBox;
import com.github.zenbetro.qtcraft_api.core.widget.viewmodel.QListView;
import com.github.zenbetro.qtcraft_api.core.widget.viewmodel.QTableView;
import com.github.zenbetro.qtcraft_api.core.widget.viewmodel.QTreeView;

import java.util.Arrays;
import java.util.function.Consumer;

import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;

/**
 * Shared widget-factory methods for layout containers. The {@code Self} generic
 * lets chaining preserve the concrete subtype (Col / Row).
 */
public abstract class BoxLayoutConfig<L extends QLayout, Self extends BoxLayoutConfig<L, Self>>
        extends LayoutConfig<L> {
    /**
     * Package-private, so only classes in this package, such as Col, can extend it.
     */
    BoxLayoutConfig(QWidget parent, L layout) { super(parent, layout); }

    // ── Nested layouts ──────────────────────────────────────────────────

    /** Nest a column layout. */
    public Self column(Consumer<Col> block) {
        // The block fills the new column first and the container is appended only afterwards, so
        // anything the block adds to this outer layout lands before it.
        QWidget w = new QWidget();
        Col col = new Col(w);
        block.accept(col);
        layout.addWidget(w);
        // The unchecked cast to Self holds as long as each subclass names itself as Self, as Col
        // does.
        return (Self) this;
    }

    /** Nest a row layout. */
    public Self row(Consumer<Row> block) {
        // The order is the same as in column: the block runs first, then the container is
        // appended.
        QWidget w = new QWidget();
        Row row = new Row(w);
        block.accept(row);
        layout.addWidget(w);
        return (Self) this;
    }

    // ── Widget factories ────────────────────────────────────────────────

    /** Add a label with the given text. */
    public LabelCfg label(String text) {
        // String overloads wrap the text as a literal Component and delegate, so both paths build
        // the widget identically.
        return label(Component.literal(text));
    }

    /** Add a label with a component text. */
    public LabelCfg label(Component text) {
        QLabel w = new QLabel(text);
        layout.addWidget(w);
        return new LabelCfg(w);
    }

    /** Add a push button with text + click handler. */
    public ButtonCfg button(String text, Runnable onClick) {
        return button(Component.literal(text), onClick);
    }

    /** Add a push button with component text + click handler. */
    public ButtonCfg button(Component text, Runnable onClick) {
        QPushButton w = new QPushButton(text);
        // The click handler is attached before the button joins the layout, so it is present from
        // the first frame.
        w.setOnClick(onClick);
        layout.addWidget(w);
        return new ButtonCfg(w);
    }

    /** Add a slider. */
    public SliderCfg slider(int min, int max) {
        QSlider w = new QSlider();
        // min and max are forwarded unchecked; a min greater than max is passed through as given.
        w.setRange(min, max);
        layout.addWidget(w);
        return new SliderCfg(w);
    }

    /** Add a spin box. */
    public SpinBoxCfg spinBox(int min, int max) {
        QSpinBox w = new QSpinBox();
        // The range is forwarded unchecked, as for slider.
        w.setRange(min, max);
        layout.addWidget(w);
        return new SpinBoxCfg(w);
    }

    /** Add a single-line text field. */
    public TextFieldCfg textField() {
        QLineEdit w = new QLineEdit();
        layout.addWidget(w);
        return new TextFieldCfg(w);
    }

    /** Add a single-line text field with a placeholder. */
    public TextFieldCfg textField(String placeholder) {
        // This differs from textField() only in setting the placeholder first.
        QLineEdit w = new QLineEdit();
        w.setPlaceholderText(placeholder);
        layout.addWidget(w);
        return new TextFieldCfg(w);
    }

    /** Add a check box (String overload). */
    public CheckBoxCfg checkBox(String text) {
        return checkBox(Component.literal(text));
    }

    /** Add a check box (Component overload). */
    public CheckBoxCfg checkBox(Component text) {
        QCheckBox w = new QCheckBox(text);
        layout.addWidget(w);
        return new CheckBoxCfg(w);
    }

    /** Add a progress bar. */
    public WidgetCfg progressBar() {
        // The result is a raw WidgetCfg, so only the base methods are available, with no
        // progress-bar setters.
        QProgressBar w = new QProgressBar();
        layout.addWidget(w);
        return new WidgetCfg<>(w);
    }

    /** Add a progress bar with range. */
    public WidgetCfg progressBar(int min, int max) {
        // The range is forwarded as given; min greater than max is not rejected here.
        QProgressBar w = new QProgressBar();
        w.setMinimum(min);
        w.setMaximum(max);
        layout.addWidget(w);
        return new WidgetCfg<>(w);
    }

    /** Add a combo box. */
    public ComboBoxCfg comboBox() {
        QComboBox w = new QComboBox();
        layout.addWidget(w);
        return new ComboBoxCfg(w);
    }

    /** Add a radio button (String overload). */
    public RadioButtonCfg radio(String text) {
        return radio(Component.literal(text));
    }

    /** Add a radio button (Component overload). */
    public RadioButtonCfg radio(Component text) {
        QRadioButton w = new QRadioButton(text);
        layout.addWidget(w);
        return new RadioButtonCfg(w);
    }

    /** Add a toggle button (checkable button) - String overload. */
    public ToggleButtonCfg toggle(String text) {
        return toggle(Component.literal(text));
    }

    /** Add a toggle button - Component overload. */
    public ToggleButtonCfg toggle(Component text) {
        QToggleButton w = new QToggleButton(text);
        layout.addWidget(w);
        return new ToggleButtonCfg(w);
    }

    /** Add a tool button (empty). */
    public ToolButtonCfg toolButton() {
        QToolButton w = new QToolButton();
        layout.addWidget(w);
        return new ToolButtonCfg(w);
    }

    /** Add a tool button with an item icon. */
    public ToolButtonCfg toolButton(ItemStack icon) {
        QToolButton w = new QToolButton(icon);
        layout.addWidget(w);
        return new ToolButtonCfg(w);
    }

    /** Add a tool button with a texture icon. */
    public ToolButtonCfg toolButton(ResourceLocation tex) {
        QToolButton w = new QToolButton(tex);
        layout.addWidget(w);
        return new ToolButtonCfg(w);
    }

    /** Add an icon button with an item icon. */
    public IconButtonCfg iconButton(ItemStack icon) {
        QIconButton w = new QIconButton(icon);
        layout.addWidget(w);
        return new IconButtonCfg(w);
    }

    /** Add an icon button with a texture icon. */
    public IconButtonCfg iconButton(ResourceLocation tex) {
        QIconButton w = new QIconButton(tex);
        layout.addWidget(w);
        return new IconButtonCfg(w);
    }

    /** Add a gradient button (String overload). */
    public GradientButtonCfg gradientButton(String text) {
        return gradientButton(Component.literal(text));
    }

    /** Add a gradient button (Component overload). */
    public GradientButtonCfg gradientButton(Component text) {
        QGradientButton w = new QGradientButton(text);
        layout.addWidget(w);
        return new GradientButtonCfg(w);
    }

    /** Add a group box with title. */
    public GroupBoxCfg groupBox(String title, Consumer<Col> block) {
        // The group box is the Col's parent, so the block's widgets go inside the box; the box
        // joins this layout after they are built.
        QGroupBox w = new QGroupBox(title);
        Col col = new Col(w);
        block.accept(col);
        layout.addWidget(w);
        return new GroupBoxCfg(w);
    }

    /** Add a frame. */
    public FrameCfg frame() {
        QFrame w = new QFrame();
        layout.addWidget(w);
        return new FrameCfg(w);
    }

    /** Add a splitter. */
    public SplitterCfg splitter() {
        QSplitter w = new QSplitter();
        layout.addWidget(w);
        return new SplitterCfg(w);
    }

    /** Add a grid-layout container. */
    public Self grid(Consumer<Grid> block) {
        // UI.grid builds and fills the grid container completely before it is added here.
        QWidget w = UI.grid(block);
        layout.addWidget(w);
        return (Self) this;
    }

    /** Add a tab widget. */
    public TabsCfg tabs(Consumer<TabsCfg> block) {
        // UI.tabs runs the whole block; the same cfg is returned so further calls such as onChange
        // still reach this tab widget.
        TabsCfg cfg = UI.tabs(block);
        layout.addWidget(cfg.w);
        return cfg;
    }

    /** Add a scroll area containing a column layout. */
    public ScrollAreaCfg scrollArea(Consumer<Col> block) {
        QScrollArea sa = new QScrollArea();
        QWidget content = new QWidget();
        Col col = new Col(content);
        block.accept(col);
        // The content is filled before setWidget, so the scroll area receives an already populated
        // widget.
        sa.setWidget(content);
        sa.setWidgetResizable(true);
        // Stretch 1 gives the scroll area a share of spare space, unlike widgets added through the
        // plain overload.
        layout.addWidget(sa, 1);
        return new ScrollAreaCfg(sa);
    }

    /** Add a status bar. */
    public StatusBarCfg statusBar() {
        QStatusBar w = new QStatusBar();
        layout.addWidget(w);
        return new StatusBarCfg(w);
    }

    /** Add a list view. */
    public ListViewCfg listView() {
        QListView w = new QListView();
        layout.addWidget(w);
        return new ListViewCfg(w);
    }

    /** Add a list view with data items. */
    public ListViewCfg listView(String... items) {
        QListView lv = new QListView();
        QStringListModel m = new QStringListModel();
        // Arrays.asList gives a fixed-size list backed by the varargs array; calling with no items
        // gives an empty model.
        m.setStringList(Arrays.asList(items));
        // The model is set before the view joins the layout.
        lv.setModel(m);
        layout.addWidget(lv);
        return new ListViewCfg(lv);
    }

    /** Add a tree view. */
    public TreeViewCfg treeView() {
        QTreeView w = new QTreeView();
        layout.addWidget(w);
        return new TreeViewCfg(w);
    }

    /** Add a table view. */
    public TableViewCfg tableView() {
        QTableView w = new QTableView();
        layout.addWidget(w);
        return new TableViewCfg(w);
    }

    /** Escape hatch: add any {@link QWidget} directly to the layout. */
    public void addWidget(QWidget w) {
        // No Cfg is returned, so any styling must be done on the widget directly.
        layout.addWidget(w);
    }

    /** Add widget with stretch. */
    public void addWidget(QWidget w, int stretch) {
        layout.addWidget(w, stretch);
    }

    /** Add widget with stretch and alignment. */
    public void addWidget(QWidget w, int stretch, int alignment) {
        // Alignment is a plain int whose flag values are defined by the layout, not checked here.
        layout.addWidget(w, stretch, alignment);
    }
}
