// Stands in for IntelliJ's com.intellij.ui.ScrollPaneFactory.
package com.intellij.ui;

import java.awt.Component;
import javax.swing.JScrollPane;

public final class ScrollPaneFactory {
    private ScrollPaneFactory() {
    }

    /**
     * Plain JScrollPane here; IntelliJ returns its JBScrollPane.
     */
    public static JScrollPane createScrollPane(Component view) {
        return new JScrollPane(view);
    }
}
