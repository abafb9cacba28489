// Stands in for IntelliJ's com.intellij.openapi.ui.popup.ComponentPopupBuilder.
package com.intellij.openapi.ui.popup;

public interface ComponentPopupBuilder {
    JBPopup createPopup();
}
