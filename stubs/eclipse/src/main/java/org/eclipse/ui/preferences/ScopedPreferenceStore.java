// Stands in for the workbench's ScopedPreferenceStore: a plug-in's preferences, kept in memory by JFace's PreferenceStore,
// preset from the lines "<qualifier>/<key>=<value>" of the file that system property eclipse.pluginCustomization names.
package org.eclipse.ui.preferences;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;
import org.eclipse.core.runtime.preferences.IScopeContext;
import org.eclipse.jface.preference.PreferenceStore;

public class ScopedPreferenceStore extends PreferenceStore {
    public ScopedPreferenceStore(IScopeContext context, String qualifier) {
        String customization = System.getProperty("eclipse.pluginCustomization");
        if (customization == null) return;
        Properties lines = new Properties();
        try (InputStream in = new FileInputStream(customization)) {
            lines.load(in);
        } catch (IOException e) {
            System.out.println("[eclipse] plug-in customization not read: " + e);
            return;
        }
        lines.forEach((key, value) -> {
            if (key.toString().startsWith(qualifier + "/")) setDefault(key.toString().substring(qualifier.length() + 1), value.toString());
        });
    }
}
