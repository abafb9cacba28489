/*
 * Profiling session for servers run through WTP. It picks a port at construction and sends a
 * remote profiling command named after the first workspace Java project. Its navigator has no
 * projects, so type lookup searches the whole workspace.
 */
package com.zendeno.integrations.eclipse.bundle;

import com.zendeno.integrations.commands.AbstractProfilingCommand;
import com.zendeno.integrations.commands.RemoteProfilingCommand;
import com.zendeno.integrations.launcher.IdeConnector;

import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.jdt.core.IJavaModel;
import org.eclipse.jdt.core.IJavaProject;
import org.eclipse.jdt.core.JavaCore;
import org.eclipse.jdt.core.JavaModelException;

/**
 * Profiling session for Eclipse WTP.
 */
public class WtpSession extends ProfilingSession {
    private int port;

    public WtpSession() {
        setNavigator(new JavaNavigator(new IJavaProject[0]));
        // Picked once at construction, so createCommand and getPort always report the same port.
        this.port = IdeConnector.nextPort();
    }

    @Override
    protected AbstractProfilingCommand createCommand(boolean newWindow) {
        // The default name is kept if there are no Java projects or listing them fails. Otherwise
        // the first project's name is used.
        IJavaModel model = JavaCore.create(ResourcesPlugin.getWorkspace().getRoot());
        String projectName = "eclipse_wtp";
        String title = "Eclipse WTP Session";
        try {
            IJavaProject[] projects = model.getJavaProjects();
            if (projects != null && projects.length > 0) {
                projectName = projects[0].getElementName();
            }
        } catch (JavaModelException e) {
        }
        return new RemoteProfilingCommand(newWindow, title, null, null, projectName,
                null, port);
    }

    public int getPort() {
        return port;
    }
}
