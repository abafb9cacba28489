/*
 * Loads a saved snapshot file: createCommand wraps the file and the new-window flag in a
 * LoadSnapshotCommand. Navigation uses a JavaNavigator with no projects, so type lookup searches
 * the whole workspace.
 */
package com.zendeno.integrations.eclipse.bundle;

import com.zendeno.integrations.commands.AbstractProfilingCommand;
import com.zendeno.integrations.commands.LoadSnapshotCommand;

import java.io.File;

import org.eclipse.jdt.core.IJavaProject;

/**
 * Session that loads a snapshot file.
 */
public class SnapshotSession extends ProfilingSession {
    private File file;

    public SnapshotSession(File file) {
        this.file = file;
        setNavigator(new JavaNavigator(new IJavaProject[0]));
    }

    @Override
    protected AbstractProfilingCommand createCommand(boolean newWindow) {
        return new LoadSnapshotCommand(file, newWindow);
    }
}
