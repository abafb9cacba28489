// Stands in for IntelliJ's com.intellij.openapi.ui.popup.JBPopup: a popup window holding one component.
package com.intellij.openapi.ui.popup;

import com.intellij.ui.awt.RelativePoint;
import java.awt.Component;
import javax.swing.JComponent;

public interface JBPopup {
    void show(RelativePoint point);

    void cancel();

    boolean isVisible();

    JComponent getContent();

    Component getOwner();
}
