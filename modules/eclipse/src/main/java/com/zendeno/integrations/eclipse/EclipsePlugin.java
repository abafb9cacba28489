/*
 * This is the bundle activator. The constructor stores the instance for static access.
 * initConnector creates the connector once and hands it the executable path from a system
 * property. sendProfilingRequest, queryProfilingParameters and getZendeNoBaseDirectory all go
 * through that connector, so initConnector must have run first. Registered sessions are looked up
 * by the session id of each navigation command.
 */
package com.zendeno.integrations.eclipse;

import com.zendeno.integrations.commands.AbstractProfilingCommand;
import com.zendeno.integrations.commands.NavigationCommand;
import com.zendeno.integrations.eclipse.bundle.BundleSupportKt;
import com.zendeno.integrations.eclipse.bundle.ProfilingSession;
import com.zendeno.integrations.handlers.ErrorHandler;
import com.zendeno.integrations.handlers.NavigationHandler;
import com.zendeno.integrations.launcher.IdeConnector;
import com.zendeno.integrations.util.ForegroundActivator;

import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.eclipse.core.runtime.FileLocator;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.plugin.AbstractUIPlugin;
import org.eclipse.ui.statushandlers.StatusManager;

/**
 * The bundle's activator. It owns the connector to ZendeNo, reports its errors and hands navigation
 * requests to the session they belong to.
 */
public class EclipsePlugin extends AbstractUIPlugin implements ErrorHandler, NavigationHandler {
    /**
     * The plugin id is the source of every error status this class reports.
     */
    public static final String PLUGIN_ID = "com.zendeno.integrations.eclipse";

    /**
     * Set by the constructor; getDefault returns null until the activator has been created.
     */
    private static EclipsePlugin plugin;

    /**
     * Null until initConnector runs; the methods that use it throw NullPointerException if called
     * before that.
     */
    private IdeConnector connector;
    /**
     * A concurrent map lets sessions be registered and looked up from different threads.
     * Registering a second session under the same id replaces the first one.
     */
    private final Map<String, ProfilingSession> sessions = new ConcurrentHashMap<>();

    public EclipsePlugin() {
        plugin = this;
    }

    public static EclipsePlugin getDefault() {
        return plugin;
    }

    public static URL getBundleUrl(String path) throws IOException {
        // toFileURL resolves the bundle entry to a file URL; getEntry gives null for a path the
        // bundle lacks.
        return FileLocator.toFileURL(plugin.getBundle().getEntry(path));
    }

    public Display getDisplay() {
        return PlatformUI.getWorkbench().getDisplay();
    }

    /**
     * Runs on the display thread.
     */
    public void showMainWindow() {
        ForegroundActivator.INSTANCE.activateForeground();
        // The first workbench window is the one restored and activated, so a workbench without
        // windows makes this index fail.
        Shell shell = PlatformUI.getWorkbench().getWorkbenchWindows()[0].getShell();
        shell.setMinimized(false);
        shell.forceActive();
    }

    public void registerProfilingSession(ProfilingSession session) {
        sessions.put(session.getSessionId(), session);
    }

    /**
     * The ZendeNo executable is given with -Dzendeno.executable=&lt;install dir&gt;/bin/zendeno.
     */
    public boolean initConnector() {
        // The connector is created once and kept even when the property is missing, so a later
        // call only rereads the property.
        if (connector == null)
            connector = BundleSupportKt.createController(this);
        String executable = System.getProperty("zendeno.executable");
        // Without the property no path can be set, so the error is shown and callers get false.
        if (executable == null) {
            showError("The ZendeNo executable is not set: add -Dzendeno.executable=<path> to eclipse.ini", null);
            return false;
        }
        // The path is set on every call, so a changed property takes effect at the next
        // initConnector.
        connector.setExecutablePath(executable);
        return true;
    }

    public void sendProfilingRequest(AbstractProfilingCommand command) {
        // connect returning false becomes an unchecked exception for the caller.
        if (!connector.connect(command))
            throw new IllegalStateException("ZendeNo could not be started");
    }

    public String queryProfilingParameters(String javaHome) {
        return connector.vmArgumentsFor(javaHome);
    }

    /**
     * The install directory, one above the executable's bin directory.
     */
    public String getZendeNoBaseDirectory() {
        // getAbsoluteFile comes first so that a relative path still has parents. For example,
        // /opt/zendeno/bin/zendeno gives /opt/zendeno.
        return new File(connector.getExecutablePath()).getAbsoluteFile().getParentFile().getParent();
    }

    @Override
    public void showError(String message, Exception e) {
        // LOG | SHOW both records the status in the error log and shows it to the user. e may be
        // null, as it is in initConnector.
        StatusManager.getManager().handle(new Status(IStatus.ERROR, PLUGIN_ID, message, e), StatusManager.LOG | StatusManager.SHOW);
    }

    @Override
    public boolean navigateTo(NavigationCommand command) {
        // An id with no registered session gives false, and so does a session whose navigate
        // returns false.
        ProfilingSession session = sessions.get(command.getSessionId());
        return session != null && session.navigate(command);
    }
}
