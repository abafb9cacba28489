package com.zendeno.integrations.eclipse.bundle;

import com.zendeno.integrations.commands.AbstractProfilingCommand;
import com.zendeno.integrations.commands.AttachProfilingCommand;

import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.jdt.core.IJavaModel;
import org.eclipse.jdt.core.IJavaProject;
import org.eclipse.jdt.core.JavaCore;
import org.eclipse.jdt.core.JavaModelException;

/**
 * Session for attaching to a locally running Java process.
 */
public class LocalAttachSession extends ProfilingSession {

    /**
     * With no projects, navigation only finds types through the workspace-wide search.
     */
    public LocalAttachSession() {
        setNavigator(new JavaNavigator(new IJavaProject[0]));
    }

    @Override
    protected AbstractProfilingCommand createCommand(boolean newWindow) {
        // The default name is kept if there are no Java projects or listing them fails. Otherwise
        // the first project's name is used.
        IJavaModel javaModel = JavaCore.create(ResourcesPlugin.getWorkspace().getRoot());
        String projectName = "eclipse_attach";
        String title = "Eclipse Local Attach";
        try {
            IJavaProject[] projects = javaModel.getJavaProjects();
            if (projects != null && projects.length > 0) {
                projectName = projects[0].getElementName();
            }
        } catch (JavaModelException e) {
        }
        return new AttachProfilingCommand(newWindow, title, null, null, projectName);
    }
}
