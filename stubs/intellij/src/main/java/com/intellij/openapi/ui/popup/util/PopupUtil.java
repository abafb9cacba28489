// Stands in for IntelliJ's com.intellij.openapi.ui.popup.util.PopupUtil.
package com.intellij.openapi.ui.popup.util;

import com.intellij.openapi.ui.popup.JBPopup;
import java.awt.Component;
import javax.swing.JComponent;

public final class PopupUtil {
    private PopupUtil() {
    }

    /**
     * The popup whose content holds the component.
     */
    public static JBPopup getPopupContainerFor(Component component) {
        for (Component c = component; c != null; c = c.getParent()) {
            if (c instanceof JComponent && ((JComponent) c).getClientProperty(JBPopup.class) instanceof JBPopup) {
                return (JBPopup) ((JComponent) c).getClientProperty(JBPopup.class);
            }
        }
        return null;
    }
}
