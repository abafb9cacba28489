/*
 * Base class for profiling sessions, and the factory that creates and registers them. Each static
 * factory builds a concrete session and registers it with the plug-in before returning it.
 * launchProfiling initializes the plug-in connector. Then, on the UI thread and under a busy
 * cursor, it gets the subclass's command from createCommand, stamps it with the session id and
 * sends it. navigate forwards navigation requests to the JavaNavigator that a subclass installs
 * with setNavigator.
 */
package com.zendeno.integrations.eclipse.bundle;

import com.zendeno.integrations.commands.AbstractProfilingCommand;
import com.zendeno.integrations.commands.NavigationCommand;
import com.zendeno.integrations.eclipse.EclipsePlugin;

import java.io.File;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.debug.core.ILaunchConfiguration;
import org.eclipse.debug.core.model.ILaunchConfigurationDelegate;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.progress.IProgressService;

/**
 * A ProfilingSession represents the profiling of one of several types of application configurations.
 * Connecting to them is defined by this abstract class and implemented in sub classes.
 */
public abstract class ProfilingSession {
    private JavaNavigator navigator;
    /**
     * Creation time in milliseconds, as text; stamped on every command this session sends.
     */
    private String sessionId = String.valueOf(System.currentTimeMillis());

    /**
     * Creates a profiling session for a launch config, where the project is determined automatically.
     */
    public static LaunchConfigSession createLaunchSession(ILaunchConfigurationDelegate delegate, ILaunchConfiguration configuration,
                                                          boolean remote) throws CoreException {
        // Port 0 lets the constructor pick a free port. Null projects let the launch
        // delegate decide the project.
        return startLaunchSession(delegate, configuration, null, 0, remote);
    }

    /**
     * Uses the given port, a local rather than remote launch, and lets the delegate choose the
     * project.
     */
    public static LaunchConfigSession createLaunchSessionOnPort(ILaunchConfigurationDelegate delegate, ILaunchConfiguration configuration, int port) throws CoreException {
        return startLaunchSession(delegate, configuration, null, port, false);
    }

    /**
     * Uses the caller's projects and a free port. For Java launch delegates that report a project,
     * the constructor replaces these projects.
     */
    public static LaunchConfigSession createLaunchSessionForProjects(ILaunchConfigurationDelegate delegate, ILaunchConfiguration configuration, IProject[] projects) throws CoreException {
        return startLaunchSession(delegate, configuration, projects, 0, false);
    }

    private static LaunchConfigSession startLaunchSession(ILaunchConfigurationDelegate delegate, ILaunchConfiguration configuration, IProject[] projects, int port, boolean remote) throws CoreException {
        // Registration happens only after construction succeeds, so a CoreException from the
        // constructor leaves nothing registered.
        LaunchConfigSession launchSession = new LaunchConfigSession(delegate, configuration, projects, port, remote);
        EclipsePlugin.getDefault().registerProfilingSession(launchSession);
        return launchSession;
    }

    public static ProfilingSession createSnapshotSession(File snapshot) throws CoreException {
        SnapshotSession snapshotSession = new SnapshotSession(snapshot);
        EclipsePlugin.getDefault().registerProfilingSession(snapshotSession);
        return snapshotSession;
    }

    public static WtpSession createWtpSession() throws CoreException {
        WtpSession wtpSession = new WtpSession();
        EclipsePlugin.getDefault().registerProfilingSession(wtpSession);
        return wtpSession;
    }

    public static ProfilingSession createAttachSession() throws CoreException {
        LocalAttachSession attachSession = new LocalAttachSession();
        EclipsePlugin.getDefault().registerProfilingSession(attachSession);
        return attachSession;
    }

    /**
     * Called on the UI thread inside the busy-cursor task; builds the command that launchProfiling
     * sends.
     */
    protected abstract AbstractProfilingCommand createCommand(boolean newWindow);

    protected ProfilingSession() {
    }

    public String getSessionId() {
        return sessionId;
    }

    /**
     * Empty hook for subclasses.
     */
    public void onClose() {
    }

    public boolean navigate(NavigationCommand navigationCommand) {
        if (navigator != null) {
            return navigator.navigateTo(navigationCommand);
        }
        // Without a navigator, navigation reports false.
        return false;
    }

    public boolean launchProfiling() {
        // Stops before any UI work when the connector cannot be initialized.
        if (!EclipsePlugin.getDefault().initConnector())
            return false;

        final boolean newWindow = isNewWindow();
        // A one-element array, because the anonymous runnables cannot assign a local. syncExec
        // blocks until the UI work finishes, so the value is settled when read below.
        final boolean[] result = {true};
        EclipsePlugin.getDefault().getDisplay().syncExec(new Runnable() {
            @Override
            public void run() {
                IProgressService progressService = PlatformUI.getWorkbench().getProgressService();

                try {
                    progressService.busyCursorWhile(new IRunnableWithProgress() {
                        public void run(IProgressMonitor monitor) {
                            monitor.beginTask("Launching ZendeNo", IProgressMonitor.UNKNOWN);
                            AbstractProfilingCommand command = createCommand(newWindow);
                            command.setSessionId(getSessionId());
                            EclipsePlugin.getDefault().sendProfilingRequest(command);
                            monitor.done();
                        }
                    });
                } catch (Exception e) {
                    // Exceptions reported by busyCursorWhile, such as failures while building or
                    // sending the command, are printed and make the result false.
                    e.printStackTrace();
                    result[0] = false;
                }
            }
        });

        return result[0];
    }

    protected void setNavigator(JavaNavigator navigator) {
        this.navigator = navigator;
    }

    /**
     * Reads the newWindow preference; an unset boolean preference reads as false.
     */
    protected static boolean isNewWindow() {
        IPreferenceStore preferenceStore = EclipsePlugin.getDefault().getPreferenceStore();
        return preferenceStore.getBoolean("newWindow");
    }
}
