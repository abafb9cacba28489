// Stands in for IntelliJ's com.intellij.openapi.actionSystem.ActionManager.
package com.intellij.openapi.actionSystem;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class ActionManager {
    private static final ActionManager INSTANCE = new ActionManager();
    private final Map<String, AnAction> actions = new LinkedHashMap<>();

    public static ActionManager getInstance() {
        return INSTANCE;
    }

    public synchronized AnAction getAction(String id) {
        return actions.get(id);
    }

    /**
     * A duplicate id silently replaces the earlier action here, while IntelliJ reports an error
     * and keeps the first.
     */
    public synchronized void registerAction(String id, AnAction action) {
        actions.put(id, action);
    }

    public synchronized String getId(AnAction action) {
        for (Map.Entry<String, AnAction> entry : actions.entrySet()) {
            if (entry.getValue() == action) {
                return entry.getKey();
            }
        }
        return null;
    }

    public synchronized List<String> getActionIdList(String prefix) {
        List<String> ids = new ArrayList<>();
        for (String id : actions.keySet()) {
            if (id.startsWith(prefix)) {
                ids.add(id);
            }
        }
        return ids;
    }

    public ActionToolbar createActionToolbar(String place, ActionGroup group, boolean horizontal) {
        return new ActionToolbar(place, group, horizontal);
    }
}
