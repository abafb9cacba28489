// Stands in for JDT's JavaCore, its create methods only: the Java model and a Java project are what the workspace root and the project adapt to.
package org.eclipse.jdt.core;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IWorkspaceRoot;

public final class JavaCore {
    private JavaCore() {
    }

    public static IJavaModel create(IWorkspaceRoot root) {
        return root == null ? null : root.getAdapter(IJavaModel.class);
    }

    public static IJavaProject create(IProject project) {
        return project == null ? null : project.getAdapter(IJavaProject.class);
    }
}
