// Stands in for IntelliJ's com.intellij.openapi.project.ProjectManager.
package com.intellij.openapi.project;

import com.intellij.openapi.application.ApplicationManager;
import com.intellij.util.messages.Topic;
import java.util.ArrayList;
import java.util.List;

/** Holds the open projects; opening and closing are published on the application's message bus. */
public class ProjectManager {
    public static final Topic<ProjectManagerListener> TOPIC = new Topic<>("Project open and close events", ProjectManagerListener.class);
    private static final ProjectManager INSTANCE = new ProjectManager();
    private final List<Project> openProjects = new ArrayList<>();

    public static ProjectManager getInstance() {
        return INSTANCE;
    }

    public synchronized Project[] getOpenProjects() {
        return openProjects.toArray(new Project[0]);
    }

    public void projectOpened(Project project) {
        synchronized (this) {
            openProjects.add(project);
        }
        ApplicationManager.getApplication().getMessageBus().syncPublisher(TOPIC).projectOpened(project);
    }

    public boolean closeProject(Project project) {
        ProjectManagerListener publisher = ApplicationManager.getApplication().getMessageBus().syncPublisher(TOPIC);
        // Events are published even for a project that was never opened.
        publisher.projectClosing(project);
        synchronized (this) {
            openProjects.remove(project);
        }
        publisher.projectClosed(project);
        // Always true, since no listener is asked for a veto, unlike IntelliJ.
        return true;
    }
}
