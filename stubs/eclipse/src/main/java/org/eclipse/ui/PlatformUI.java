// Stands in for the workbench's PlatformUI: hands out the workbench the host has created.
package org.eclipse.ui;

public final class PlatformUI {
    private static IWorkbench workbench;

    private PlatformUI() {
    }

    public static IWorkbench getWorkbench() {
        if (workbench == null) throw new IllegalStateException("Workbench has not been created yet.");
        return workbench;
    }

    public static boolean isWorkbenchRunning() {
        return workbench != null;
    }

    /** What createAndRunWorkbench does here: the host's workbench is the one running. */
    public static void setWorkbench(IWorkbench running) {
        workbench = running;
    }
}
