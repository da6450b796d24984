/*
 * Builds a QGridLayout on a parent widget and offers a fluent scope for filling it. Factory
 * methods such as label, button or listView only create a widget, apply the given settings and
 * return its Cfg wrapper. They never touch the layout, so each result must be passed to one of the
 * at overloads to get a cell. The column, row and grid methods instead build a nested child widget
 * with its own Col, Row or Grid scope, run the caller's block on it, and add the finished child
 * straight to this layout with no cell given. All of these share the single layout field set by
 * the superclass constructor.
 */
package com.github.zenbetro.qtcraft_api.core.widget.builder.layout;

import com.github.zenbetro.qtcraft_api.core.layouts.QGridLayout;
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
import com.github.zenbetro.qtcraft_api.core.widget.builder.TextFieldCfg;
import com.github.zenbetro.qtcraft_api.core.widget.builder.ToggleButtonCfg;
import com.github.zenbetro.qtcraft_api.core.widget.builder.ToolButtonCfg;
import com.github.zenbetro.qtcraft_api.core.widget.builder.TreeViewCfg;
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
 * DSL grid layout.
 * <pre>{@code
 * g.at(title, 0, 0, 1, 3)    // row,col,rowSpan,colSpan
 *  .at(doneBtn, 1, 0);
 * }</pre>
 */
public class Grid extends LayoutConfig<QGridLayout> {

    /**
     * The superclass constructor installs this fresh QGridLayout on parent via setLayout and keeps
     * both in its fields for every later call.
     */
    public Grid(QWidget parent) {
        super(parent, new QGridLayout());
    }

    // ── Java API ─────────────────────────────────────────────────

    public void addWidget(QWidget w, int row, int col) {
        // Plain-Java counterpart of at(QWidget, int, int): it places the widget the same way but
        // returns nothing, so it cannot be chained.
        layout.addWidget(w, row, col);
    }

    public void addWidget(QWidget w, int row, int col, int rowSpan, int colSpan) {
        // The spans go straight to the layout in the row, col, rowSpan, colSpan order shown in the
        // class example.
        layout.addWidget(w, row, col, rowSpan, colSpan);
    }

    // ── Scope DSL ────────────────────────────────────────────────

    public Grid column(Consumer<Col> block) {
        // The nested column gets its own blank container widget, so the block's widgets land
        // inside that container rather than in this grid.
        QWidget w = new QWidget();
        // The Col is built on the container before the block runs, so the block already has a
        // layout to add to.
        Col col = new Col(w);
        block.accept(col);
        // The container is added only after the block finishes, and without a row or column, so
        // its cell is left to the grid layout's one-argument addWidget.
        layout.addWidget(w);
        return this;
    }

    public Grid row(Consumer<Row> block) {
        QWidget w = new QWidget();
        // Same pattern as column(), with a horizontal Row scope on the new container.
        Row row = new Row(w);
        block.accept(row);
        layout.addWidget(w);
        return this;
    }

    public Grid grid(Consumer<Grid> block) {
        QWidget w = new QWidget();
        // The nested Grid installs its own QGridLayout on the child widget, independent of this
        // grid's layout.
        Grid g = new Grid(w);
        block.accept(g);
        layout.addWidget(w);
        return this;
    }

    // ── Widget convenience ────────────────────────────────────────

    public LabelCfg label(String text) {
        // Every String overload in this class wraps the text with Component.literal and delegates
        // to the Component overload, so both paths build the same widget.
        return label(Component.literal(text));
    }

    public LabelCfg label(Component text) {
        // The label is only created and wrapped here; it joins the grid only when passed to at().
        QLabel w = new QLabel(text);
        return new LabelCfg(w);
    }

    public ButtonCfg button(String text, Runnable onClick) {
        return button(Component.literal(text), onClick);
    }

    public ButtonCfg button(Component text, Runnable onClick) {
        QPushButton w = new QPushButton(text);
        // The click handler is attached before wrapping, so the returned ButtonCfg already carries
        // it.
        w.setOnClick(onClick);
        return new ButtonCfg(w);
    }

    public SliderCfg slider(int min, int max) {
        QSlider w = new QSlider();
        // The range is set once at creation, and min and max are forwarded as given, so any
        // ordering check is left to the slider.
        w.setRange(min, max);
        return new SliderCfg(w);
    }

    public SpinBoxCfg spinBox(int min, int max) {
        QSpinBox w = new QSpinBox();
        w.setRange(min, max);
        return new SpinBoxCfg(w);
    }

    public TextFieldCfg textField() {
        return new TextFieldCfg(new QLineEdit());
    }

    public TextFieldCfg textField(String placeholder) {
        QLineEdit w = new QLineEdit();
        // The placeholder is applied before wrapping, and the no-argument textField() leaves it
        // unset.
        w.setPlaceholderText(placeholder);
        return new TextFieldCfg(w);
    }

    public CheckBoxCfg checkBox(String text) {
        return checkBox(Component.literal(text));
    }

    public CheckBoxCfg checkBox(Component text) {
        return new CheckBoxCfg(new QCheckBox(text));
    }

    public WidgetCfg progressBar() {
        return new WidgetCfg<>(new QProgressBar());
    }
    public WidgetCfg progressBar(int min, int max) {
        // The minimum is set before the maximum, and each bound is forwarded unchanged.
        QProgressBar w = new QProgressBar(); w.setMinimum(min); w.setMaximum(max); return new WidgetCfg<>(w);
    }

    public ComboBoxCfg comboBox() {
        return new ComboBoxCfg(new QComboBox());
    }

    public RadioButtonCfg radio(String text) {
        return radio(Component.literal(text));
    }

    public RadioButtonCfg radio(Component text) {
        return new RadioButtonCfg(new QRadioButton(text));
    }

    public ToggleButtonCfg toggle(String text) {
        return toggle(Component.literal(text));
    }

    public ToggleButtonCfg toggle(Component text) {
        return new ToggleButtonCfg(new QToggleButton(text));
    }

    public ToolButtonCfg toolButton() {
        return new ToolButtonCfg(new QToolButton());
    }

    public ToolButtonCfg toolButton(ItemStack icon) {
        return new ToolButtonCfg(new QToolButton(icon));
    }

    public ToolButtonCfg toolButton(ResourceLocation tex) {
        return new ToolButtonCfg(new QToolButton(tex));
    }

    public IconButtonCfg iconButton(ItemStack icon) {
        return new IconButtonCfg(new QIconButton(icon));
    }

    public IconButtonCfg iconButton(ResourceLocation tex) {
        return new IconButtonCfg(new QIconButton(tex));
    }

    public GradientButtonCfg gradientButton(String text) {
        return gradientButton(Component.literal(text));
    }

    public GradientButtonCfg gradientButton(Component text) {
        return new GradientButtonCfg(new QGradientButton(text));
    }

    public GroupBoxCfg groupBox(String title, Consumer<Col> block) {
        // Unlike column(), the group box itself is the parent of the Col scope, so the block fills
        // the box directly; the box is returned unplaced and still needs at().
        QGroupBox w = new QGroupBox(title);
        Col col = new Col(w);
        block.accept(col);
        return new GroupBoxCfg(w);
    }

    public FrameCfg frame() {
        return new FrameCfg(new QFrame());
    }

    public SplitterCfg splitter() {
        return new SplitterCfg(new QSplitter());
    }

    public ScrollAreaCfg scrollArea(Consumer<Col> block) {
        QScrollArea sa = new QScrollArea();
        // The block fills a plain content widget, not the scroll area itself.
        QWidget content = new QWidget();
        Col col = new Col(content);
        block.accept(col);
        // The content is attached only after the block has run, so it is complete by the time the
        // scroll area receives it.
        sa.setWidget(content);
        // The widget-resizable flag is switched on for every scroll area built here.
        sa.setWidgetResizable(true);
        return new ScrollAreaCfg(sa);
    }

    public StatusBarCfg statusBar() {
        return new StatusBarCfg(new QStatusBar());
    }

    public ListViewCfg listView() {
        return new ListViewCfg(new QListView());
    }

    public ListViewCfg listView(String... items) {
        QListView lv = new QListView();
        // Each argument becomes one entry of a QStringListModel, in order; with no arguments the
        // model gets an empty list.
        QStringListModel m = new QStringListModel();
        // Arrays.asList gives a fixed-size list view over the varargs array.
        m.setStringList(Arrays.asList(items));
        lv.setModel(m);
        return new ListViewCfg(lv);
    }

    public TreeViewCfg treeView() {
        return new TreeViewCfg(new QTreeView());
    }

    public TableViewCfg tableView() {
        return new TableViewCfg(new QTableView());
    }

    // ── Explicit placement ────────────────────────────────────────

    /** Add widget at explicit grid position. */
    public Grid at(WidgetCfg<?, ?> cfg, int row, int col) {
        // Reads the wrapped widget from cfg.w, so any Cfg returned by the factory methods above
        // can be placed; returning this allows chains like the class example.
        layout.addWidget(cfg.w, row, col);
        return this;
    }

    public Grid at(WidgetCfg<?, ?> cfg, int row, int col, int rowSpan, int colSpan) {
        // Same as the three-argument form, with explicit spans handed to the layout.
        layout.addWidget(cfg.w, row, col, rowSpan, colSpan);
        return this;
    }

    public Grid at(QWidget w, int row, int col) {
        // Accepts a bare widget that was not built through a Cfg wrapper.
        layout.addWidget(w, row, col);
        return this;
    }

    public Grid at(QWidget w, int row, int col, int rowSpan, int colSpan) {
        layout.addWidget(w, row, col, rowSpan, colSpan);
        return this;
    }
}
