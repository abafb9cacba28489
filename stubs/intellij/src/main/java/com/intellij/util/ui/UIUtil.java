// Stands in for IntelliJ's com.intellij.util.ui.UIUtil.
package com.intellij.util.ui;

import java.awt.Component;
import java.awt.Insets;
import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;

public final class UIUtil {
    private UIUtil() {
    }

    public static Icon getQuestionIcon() {
        return UIManager.getIcon("OptionPane.questionIcon");
    }

    /**
     * Starts at the component's parent, so the component itself never matches; IntelliJ's checks
     * the component first.
     */
    public static <T extends Component> T getParentOfType(Class<? extends T> type, Component component) {
        @SuppressWarnings("unchecked")
        T parent = (T) SwingUtilities.getAncestorOfClass(type, component);
        return parent;
    }

    public static void addInsets(JComponent component, Insets insets) {
        component.setBorder(BorderFactory.createCompoundBorder(component.getBorder(),
                BorderFactory.createEmptyBorder(insets.top, insets.left, insets.bottom, insets.right)));
    }
}
