// Stands in for IntelliJ's com.intellij.openapi.ui.popup.Balloon: a popup with a pointer at a point.
package com.intellij.openapi.ui.popup;

import com.intellij.ui.awt.RelativePoint;

public interface Balloon {
    enum Position { below, above, atLeft, atRight }

    void show(RelativePoint target, Position preferredPosition);

    void hide();

    boolean isDisposed();
}
