// Stands in for IntelliJ's com.intellij.execution.ExecutionManager.
package com.intellij.execution;

import com.intellij.execution.ui.RunContentManager;
import com.intellij.openapi.project.Project;

public class ExecutionManager {
    private final RunContentManager contentManager;

    private ExecutionManager(Project project) {
        contentManager = RunContentManager.getInstance(project);
    }

    public static ExecutionManager getInstance(Project project) {
        // Builds a new manager on each call, whereas IntelliJ returns the project's single
        // service.
        return new ExecutionManager(project);
    }

    public RunContentManager getContentManager() {
        return contentManager;
    }
}
