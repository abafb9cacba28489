// Stands in for IntelliJ's com.intellij.execution.filters.OpenFileHyperlinkInfo.
package com.intellij.execution.filters;

import com.intellij.openapi.fileEditor.OpenFileDescriptor;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;

/** A link to a line of a file (0-based); following it opens the file there. */
public class OpenFileHyperlinkInfo {
    private final Project project;
    private final VirtualFile file;
    private final int line;

    public OpenFileHyperlinkInfo(Project project, VirtualFile file, int line) {
        this.project = project;
        this.file = file;
        this.line = line;
    }

    public void navigate(Project project) {
        new OpenFileDescriptor(project, file, line, 0).navigate(true);
    }
}
