// Stands in for IntelliJ's com.intellij.openapi.project.ProjectManagerListener.
package com.intellij.openapi.project;

import java.util.EventListener;

public interface ProjectManagerListener extends EventListener {
    default void projectOpened(Project project) {
    }

    default void projectClosing(Project project) {
    }

    default void projectClosed(Project project) {
    }
}
