// Stands in for IntelliJ's com.intellij.ui.content.ContentFactory.
package com.intellij.ui.content;

import javax.swing.JComponent;

/**
 * A plain class here, while IntelliJ's ContentFactory is an interface.
 */
public class ContentFactory {
    public Content createContent(JComponent component, String displayName, boolean isLockable) {
        return new Content(component, displayName, isLockable);
    }
}
