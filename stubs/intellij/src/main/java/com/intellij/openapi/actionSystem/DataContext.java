// Stands in for IntelliJ's com.intellij.openapi.actionSystem.DataContext.
package com.intellij.openapi.actionSystem;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.project.ProjectManager;
import com.intellij.openapi.ui.popup.JBPopup;
import java.awt.Component;
import java.util.Arrays;
import javax.swing.JComponent;
import java.util.Map;

public interface DataContext {
    DataContext EMPTY_CONTEXT = dataId -> null;

    Object getData(String dataId);

    @SuppressWarnings("unchecked")
    default <T> T getData(DataKey<T> key) {
        return (T) getData(key.getName());
    }

    /**
     * The context a component gives: each DataProvider from the component up to its root is asked in turn, a popup's
     * content going on to the popup's owner; the project is that of the IDE frame, which holds the one open project.
     */
    static DataContext of(Component component) {
        return dataId -> {
            for (Component c = component; c != null; c = parentOf(c)) {
                if (c instanceof DataProvider) {
                    Object data = ((DataProvider) c).getData(dataId);
                    if (data != null) {
                        return data;
                    }
                }
            }
            Project[] projects = Arrays.stream(ProjectManager.getInstance().getOpenProjects()).filter(p -> !p.isDisposed()).toArray(Project[]::new);
            return CommonDataKeys.PROJECT.getName().equals(dataId) && projects.length == 1 ? projects[0] : null;
        };
    }

    private static Component parentOf(Component c) {
        if (c.getParent() == null && c instanceof JComponent && ((JComponent) c).getClientProperty(JBPopup.class) instanceof JBPopup) {
            return ((JBPopup) ((JComponent) c).getClientProperty(JBPopup.class)).getOwner();
        }
        return c.getParent();
    }

    /** A context holding the given values, asking the parent for the rest. */
    static DataContext of(Map<String, Object> values, DataContext parent) {
        return dataId -> values.containsKey(dataId) ? values.get(dataId) : parent == null ? null : parent.getData(dataId);
    }
}
