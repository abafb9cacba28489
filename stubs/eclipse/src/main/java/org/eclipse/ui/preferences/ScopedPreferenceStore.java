// Stands in for the workbench's ScopedPreferenceStore: a plug-in's preferences, kept in memory by JFace's PreferenceStore.
package org.eclipse.ui.preferences;

import org.eclipse.core.runtime.preferences.IScopeContext;
import org.eclipse.jface.preference.PreferenceStore;

public class ScopedPreferenceStore extends PreferenceStore {
    public ScopedPreferenceStore(IScopeContext context, String qualifier) {
    }
}
