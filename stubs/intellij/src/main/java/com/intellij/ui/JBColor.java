// Stands in for IntelliJ's com.intellij.ui.JBColor: a color with a light and a dark variant (the light one here).
package com.intellij.ui;

import java.awt.Color;

public class JBColor extends Color {
    private final Color dark;

    public JBColor(Color regular, Color dark) {
        super(regular.getRGB(), regular.getAlpha() != 255);
        this.dark = dark;
    }
}
