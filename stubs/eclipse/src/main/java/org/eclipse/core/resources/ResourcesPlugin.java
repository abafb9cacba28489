// Stands in for the resources plug-in's ResourcesPlugin: hands out the workspace the host has opened.
package org.eclipse.core.resources;

public final class ResourcesPlugin {
    private static IWorkspace workspace;

    private ResourcesPlugin() {
    }

    public static IWorkspace getWorkspace() {
        if (workspace == null) throw new IllegalStateException("Workspace is closed.");
        return workspace;
    }

    /** What starting the plug-in does here: the host's workspace is the open one. */
    public static void setWorkspace(IWorkspace open) {
        workspace = open;
    }
}
