// Stands in for IntelliJ's com.intellij.openapi.fileEditor.OpenFileDescriptor.
package com.intellij.openapi.fileEditor;

import com.intellij.openapi.editor.Document;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.pom.Navigatable;

/** A place in a file, by 0-based line or by offset; navigating opens a text editor there. */
public class OpenFileDescriptor implements Navigatable {
    private final Project project;
    private final VirtualFile file;
    private final int line;
    private final int offset;

    public OpenFileDescriptor(Project project, VirtualFile file, int logicalLine, int logicalColumn) {
        this.project = project;
        this.file = file;
        this.line = logicalLine;
        this.offset = -1;
    }

    public OpenFileDescriptor(Project project, VirtualFile file, int offset) {
        this.project = project;
        this.file = file;
        this.line = -1;
        this.offset = offset;
    }

    public VirtualFile getFile() {
        return file;
    }

    /** The 0-based line; for a descriptor made from an offset it is read from the file's document. */
    public int getLine() {
        if (line >= 0 || offset < 0) {
            return line;
        }
        Document document = FileDocumentManager.getInstance().getDocument(file);
        return document == null ? -1 : document.getLineNumber(Math.min(offset, document.getTextLength()));
    }

    public int getOffset() {
        return offset;
    }

    @Override
    public void navigate(boolean requestFocus) {
        FileEditorManager.getInstance(project).openTextEditor(this, requestFocus);
    }

    @Override
    public boolean canNavigate() {
        return file.isValid();
    }

    @Override
    public boolean canNavigateToSource() {
        return canNavigate();
    }
}
