// Stands in for the workbench's StatusManager: a status to show is printed as the error dialog, one to log as a log entry.
package org.eclipse.ui.statushandlers;

import org.eclipse.core.runtime.IStatus;

public class StatusManager {
    public static final int LOG = 1;
    public static final int SHOW = 2;
    private static final StatusManager MANAGER = new StatusManager();

    public static StatusManager getManager() {
        return MANAGER;
    }

    public void handle(IStatus status, int style) {
        String text = status.getMessage() + (status.getException() != null ? " (" + status.getException() + ")" : "");
        if ((style & SHOW) != 0) System.out.println("[error dialog] " + status.getPlugin() + ": " + text);
        else if ((style & LOG) != 0) System.out.println("[error log] " + status.getPlugin() + ": " + text);
    }
}
