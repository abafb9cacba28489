// Stands in for IntelliJ's com.intellij.execution.ui.RunContentManager.
package com.intellij.execution.ui;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Key;

/** The run contents of a project; a content's descriptor is kept under the key named "Descriptor". */
public class RunContentManager {
    public static final Key<RunContentDescriptor> DESCRIPTOR_KEY = Key.create("Descriptor");
    private final Project project;

    private RunContentManager(Project project) {
        this.project = project;
    }

    public static RunContentManager getInstance(Project project) {
        return new RunContentManager(project);
    }

    public Project getProject() {
        return project;
    }
}
