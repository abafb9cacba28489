// Stands in for IntelliJ's com.intellij.openapi.options.SettingsEditor: a panel that shows settings and applies edits to them.
package com.intellij.openapi.options;

import javax.swing.JComponent;

public abstract class SettingsEditor<Settings> {
    private JComponent component;

    protected abstract void resetEditorFrom(Settings settings);

    protected abstract void applyEditorTo(Settings settings) throws ConfigurationException;

    protected abstract JComponent createEditor();

    protected void disposeEditor() {
    }

    /** Created on first use. */
    public final JComponent getComponent() {
        if (component == null) {
            component = createEditor();
        }
        return component;
    }

    public final void resetFrom(Settings settings) {
        getComponent();
        resetEditorFrom(settings);
    }

    public final void applyTo(Settings settings) throws ConfigurationException {
        getComponent();
        applyEditorTo(settings);
    }

    public final void dispose() {
        disposeEditor();
    }
}
