// Stands in for IntelliJ's com.intellij.openapi.actionSystem.Separator.
package com.intellij.openapi.actionSystem;

public final class Separator extends AnAction {
    private static final Separator INSTANCE = new Separator();

    public static Separator getInstance() {
        return INSTANCE;
    }

    /**
     * Performing it does nothing in this stub, unlike IntelliJ's Separator, which throws
     * UnsupportedOperationException.
     */
    @Override
    public void actionPerformed(AnActionEvent e) {
    }
}
