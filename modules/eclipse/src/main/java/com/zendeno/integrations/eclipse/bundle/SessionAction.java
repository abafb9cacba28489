/*
 * A menu action that starts a ZendeNo session for the chosen item. Any action id other than the
 * attach id opens a file dialog and loads the chosen snapshot, and cancelling the dialog does
 * nothing. A CoreException from creating or launching a session is shown through the plugin's
 * error reporting.
 */
package com.zendeno.integrations.eclipse.bundle;

import com.zendeno.integrations.eclipse.EclipsePlugin;

import java.io.File;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.IWorkbenchWindowActionDelegate;

/**
 * The ZendeNo menu's actions (ids in plugin.xml): attach to a running local JVM, or open a snapshot
 * file chosen by the user.
 */
public class SessionAction implements IWorkbenchWindowActionDelegate {
    /**
     * Compared with the invoked action's id; every other id is treated as opening a snapshot.
     */
    private static final String ATTACH_ID = "com.zendeno.integrations.eclipse.attach";
    /**
     * Set by init, which the workbench calls before run. run needs it as the dialog's parent
     * shell.
     */
    private IWorkbenchWindow window;

    @Override
    public void run(IAction action) {
        try {
            if (ATTACH_ID.equals(action.getId())) {
                ProfilingSession.createAttachSession().launchProfiling();
            } else {
                // open returns null when the user cancels the dialog.
                String path = new FileDialog(window.getShell(), SWT.OPEN).open();
                if (path != null)
                    ProfilingSession.createSnapshotSession(new File(path)).launchProfiling();
            }
        } catch (CoreException e) {
            // Only CoreException is caught here; its message is shown with the exception attached.
            EclipsePlugin.getDefault().showError(e.getMessage(), e);
        }
    }

    @Override
    public void selectionChanged(IAction action, ISelection selection) {
    }

    @Override
    public void init(IWorkbenchWindow window) {
        this.window = window;
    }

    @Override
    public void dispose() {
    }
}
