// Stands in for IntelliJ's com.intellij.ui.RelativeFont: gives a component a font scaled from its current one.
package com.intellij.ui;

import java.awt.Component;
import java.awt.Font;

public final class RelativeFont {
    public static final RelativeFont TINY = new RelativeFont(0.7f);

    private final float scale;

    private RelativeFont(float scale) {
        this.scale = scale;
    }

    public <T extends Component> T install(T component) {
        Font font = component.getFont();
        if (font != null) {
            component.setFont(font.deriveFont(font.getSize2D() * scale));
        }
        return component;
    }
}
