// Stands in for IntelliJ's com.intellij.openapi.fileEditor.FileEditorProvider.
package com.intellij.openapi.fileEditor;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;
import org.jdom.Element;

public interface FileEditorProvider {
    boolean accept(Project project, VirtualFile file);

    FileEditor createEditor(Project project, VirtualFile file);

    /**
     * Does nothing here; IntelliJ's default disposes the editor.
     */
    default void disposeEditor(FileEditor editor) {
    }

    default FileEditorState readState(Element sourceElement, Project project, VirtualFile file) {
        return FileEditorState.INSTANCE;
    }

    default void writeState(FileEditorState state, Project project, Element targetElement) {
    }

    String getEditorTypeId();

    FileEditorPolicy getPolicy();
}
