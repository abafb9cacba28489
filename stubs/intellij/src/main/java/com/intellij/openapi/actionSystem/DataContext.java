// Stands in for IntelliJ's com.intellij.openapi.actionSystem.DataContext.
package com.intellij.openapi.actionSystem;

import java.awt.Component;
import java.util.Map;

public interface DataContext {
    DataContext EMPTY_CONTEXT = dataId -> null;

    Object getData(String dataId);

    @SuppressWarnings("unchecked")
    default <T> T getData(DataKey<T> key) {
        return (T) getData(key.getName());
    }

    /** The context a component gives: each DataProvider from the component up to its root is asked in turn. */
    static DataContext of(Component component) {
        return dataId -> {
            for (Component c = component; c != null; c = c.getParent()) {
                if (c instanceof DataProvider) {
                    Object data = ((DataProvider) c).getData(dataId);
                    if (data != null) {
                        return data;
                    }
                }
            }
            return null;
        };
    }

    /** A context holding the given values, asking the parent for the rest. */
    static DataContext of(Map<String, Object> values, DataContext parent) {
        return dataId -> values.containsKey(dataId) ? values.get(dataId) : parent == null ? null : parent.getData(dataId);
    }
}
