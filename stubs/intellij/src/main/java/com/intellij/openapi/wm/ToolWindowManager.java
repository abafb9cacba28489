// Stands in for IntelliJ's com.intellij.openapi.wm.ToolWindowManager.
package com.intellij.openapi.wm;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Key;
import java.util.LinkedHashMap;
import java.util.Map;

/** The tool windows of one project, by id. */
public class ToolWindowManager {
    private static final Key<ToolWindowManager> KEY = Key.create("ToolWindowManager");
    private final Map<String, ToolWindow> toolWindows = new LinkedHashMap<>();

    public static synchronized ToolWindowManager getInstance(Project project) {
        ToolWindowManager manager = project.getUserData(KEY);
        if (manager == null) {
            manager = new ToolWindowManager();
            project.putUserData(KEY, manager);
        }
        return manager;
    }

    public ToolWindow getToolWindow(String id) {
        return toolWindows.get(id);
    }

    public ToolWindow registerToolWindow(String id) {
        // A second registration of an id returns the existing window, where IntelliJ refuses a
        // duplicate id.
        return toolWindows.computeIfAbsent(id, ToolWindow::new);
    }

    public String[] getToolWindowIds() {
        return toolWindows.keySet().toArray(new String[0]);
    }
}
