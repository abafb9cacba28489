// Stands in for IntelliJ's com.intellij.util.ui.JBUI: sizes scaled for the screen (scale 1 here).
package com.intellij.util.ui;

import java.awt.Insets;

public final class JBUI {
    private JBUI() {
    }

    public static int scale(int size) {
        return size;
    }

    public static Insets insets(int top, int left, int bottom, int right) {
        return new Insets(top, left, bottom, right);
    }
}
