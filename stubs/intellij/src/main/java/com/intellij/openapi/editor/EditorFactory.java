// Stands in for IntelliJ's com.intellij.openapi.editor.EditorFactory: makes editors of documents.
package com.intellij.openapi.editor;

import com.intellij.openapi.editor.impl.EditorImpl;
import com.intellij.openapi.project.Project;

public class EditorFactory {
    private static final EditorFactory instance = new EditorFactory();

    public static EditorFactory getInstance() {
        return instance;
    }

    /**
     * Editors here need no release, unlike IntelliJ's releaseEditor.
     */
    public Editor createEditor(Document document, Project project) {
        return new EditorImpl(document, project);
    }
}
