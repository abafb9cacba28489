// Stands in for IntelliJ's com.intellij.ui.components.panels.NonOpaquePanel.
package com.intellij.ui.components.panels;

import java.awt.BorderLayout;
import javax.swing.JPanel;

public class NonOpaquePanel extends JPanel {
    public NonOpaquePanel() {
        super(new BorderLayout());
        setOpaque(false);
    }
}
