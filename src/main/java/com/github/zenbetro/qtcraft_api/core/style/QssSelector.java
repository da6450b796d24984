/*
 * Describes one compound selector (type, optional id, optional pseudo-state) linked to the
 * compound on its left through parentSelector and combinator, so the parser's result is the
 * rightmost compound and heads the chain. matches tests a single compound against names.
 * matchesWidget tests the compound against a widget and then climbs the widget tree, recursing
 * into the ancestor compound. equals and hashCode cover the whole chain.
 */
package com.github.zenbetro.qtcraft_api.core.style;

import com.github.zenbetro.qtcraft_api.core.widget.QWidget;

import java.util.Objects;

/**
 * QSS 选择器: 树形结构，每个选择器持有自己的 parent (祖先) 引用
 * <ul>
 *   <li>QPushButton</li>
 *   <li>QPushButton#id</li>
 *   <li>QPushButton:hover</li>
 *   <li>QDialog QPushButton (后代选择器)</li>
 *   <li>QDialog > QPushButton (子选择器)</li>
 *   <li>QFrame > QLabel > QPushButton (多级树)</li>
 *   <li>*</li>
 * </ul>
 *
 * 树形结构: {@code QDialog > QFrame QLabel:hover} 被解析为树:
 * <pre>
 *   [QLabel, hover, parent=(DESC, [QFrame, no-state, parent=(CHILD, [QDialog])])]
 * </pre>
 * 匹配时沿树逐层向上遍历。
 */
public class QssSelector {

    /** 子选择器类型 */
    public enum Combinator {
        NONE,        // 无（顶层选择器）
        DESCENDANT, // 后代: "QDialog QPushButton"
        CHILD       // 子选择器: "QDialog > QPushButton"
    }

    private final String typeName;     // "*" 或 null 表示匹配任意类型
    private final String pseudoState;  // null = 无状态
    private final String id;           // null = 无 ID 过滤

    // ---- 树形结构 ----
    private QssSelector parentSelector;
    private Combinator combinator = Combinator.NONE;

    public QssSelector(String typeName) {
        this(typeName, null, null);
    }

    public QssSelector(String typeName, String pseudoState, String id) {
        this.typeName = typeName;
        this.pseudoState = pseudoState;
        this.id = id;
    }

    /** 连接父选择器（树形结构构建） */
    public void setParentSelector(QssSelector parent, Combinator combinator) {
        // Links are set after construction; because equals and hashCode include the parent chain,
        // link selectors before putting them in a hash-based collection.
        this.parentSelector = parent;
        this.combinator = combinator;
    }

    public QssSelector parentSelector() { return parentSelector; }
    public Combinator combinator() { return combinator; }

    public String typeName() { return typeName; }
    public String pseudoState() { return pseudoState; }
    public String id() { return id; }

    /** 检查是否匹配指定的控件类名、伪状态和ID（仅当前节点，不检查祖先） */
    public boolean matches(String className, String widgetPseudo, String widgetId) {
        // The type is compared with the widget's simple class name exactly, so a subclass of
        // QPushButton does not match `QPushButton`.
        if (typeName != null && !typeName.equals("*") && !typeName.equals(className))
            return false;
        // A selector without a state matches a widget in any state; a selector with a state needs
        // exactly that state.
        if (pseudoState != null && (widgetPseudo == null || !pseudoState.equals(widgetPseudo)))
            return false;
        if (id != null && !id.equals(widgetId))
            return false;
        return true;
    }

    /**
     * Bounds both the recursion depth and the number of ancestors walked in one descendant step.
     */
    private static final int MAX_ANCESTOR_DEPTH = 50;

    /**
     * 完整匹配控件（类名、伪状态、ID + 祖先链，含深度限制防栈溢出）
     * <p>
     * 匹配逻辑沿 parentSelector 树逐层向上:
     * <ul>
     *   <li>{@code CHILD}: selector 节点直接父控件必须满足 parentSelector</li>
     *   <li>{@code DESCENDANT}: selector 节点向上遍历任意祖先，只要有一个满足 parentSelector 即可</li>
     * </ul>
     */
    public boolean matchesWidget(QWidget widget, String widgetPseudo) {
        return matchesWidget(widget, widgetPseudo, 0);
    }

    private boolean matchesWidget(QWidget widget, String widgetPseudo, int depth) {
        if (depth > MAX_ANCESTOR_DEPTH) return false; // 防栈溢出
        // 检查当前节点匹配
        if (!matches(widget.getClass().getSimpleName(), widgetPseudo, widget.objectName()))
            return false;

        // 检查祖先链
        if (parentSelector == null || parentSelector == this)
            return true;

        if (combinator == Combinator.CHILD) {
            // 子选择器: 直接父控件必须匹配 parentSelector
            var parent = widget.widgetParent();
            // Ancestors are matched with a null pseudo-state, so an ancestor compound that names a
            // state, as in `QFrame:hover > QLabel`, never matches.
            return parent != null && parentSelector.matchesWidget(parent, null, depth + 1);
        }

        if (combinator == Combinator.DESCENDANT) {
            // 后代选择器: 向上遍历，任意一个祖先匹配即可
            var parent = widget.widgetParent();
            int d = 0;
            // The nearest ancestor is tried first and the walk stops at the first match; for
            // `QDialog QPushButton`, a button in a QFrame inside a QDialog fails at the QFrame and
            // succeeds at the QDialog.
            while (parent != null && d < MAX_ANCESTOR_DEPTH) {
                if (parentSelector.matchesWidget(parent, null, depth + 1)) {
                    return true;
                }
                parent = parent.widgetParent();
                d++;
            }
            return false;
        }

        // Reached only when a parent is linked with NONE, which then counts as a match.
        return true;
    }

    @Override
    public String toString() {
        // Rebuilds the selector text with the id before the state, e.g. `QDialog >
        // QPushButton#ok:hover`; a null type prints as "*".
        String self = (typeName != null ? typeName : "*")
                + (id != null ? "#" + id : "")
                + (pseudoState != null ? ":" + pseudoState : "");
        if (parentSelector != null) {
            String sep = combinator == Combinator.CHILD ? " > " : " ";
            return parentSelector + sep + self;
        }
        return self;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof QssSelector s)) return false;
        return Objects.equals(typeName, s.typeName)
                && Objects.equals(pseudoState, s.pseudoState)
                && Objects.equals(id, s.id)
                && Objects.equals(parentSelector, s.parentSelector)
                && combinator == s.combinator;
    }

    @Override
    public int hashCode() {
        return Objects.hash(typeName, pseudoState, id, parentSelector, combinator);
    }
}
