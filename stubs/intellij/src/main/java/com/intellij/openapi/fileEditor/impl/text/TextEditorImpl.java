// Stands in for IntelliJ's com.intellij.openapi.fileEditor.impl.text.TextEditorImpl: the text editor of a file.
package com.intellij.openapi.fileEditor.impl.text;

import com.intellij.openapi.editor.Document;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.editor.EditorFactory;
import com.intellij.openapi.fileEditor.FileEditorState;
import com.intellij.openapi.fileEditor.FileEditorStateLevel;
import com.intellij.openapi.fileEditor.TextEditor;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.UserDataHolderBase;
import java.beans.PropertyChangeListener;
import javax.swing.JComponent;

public class TextEditorImpl extends UserDataHolderBase implements TextEditor {
    private final Editor editor;

    public TextEditorImpl(Project project, Document document) {
        editor = EditorFactory.getInstance().createEditor(document, project);
    }

    public Editor getEditor() { return editor; }
    public JComponent getComponent() { return editor.getContentComponent(); }
    public JComponent getPreferredFocusedComponent() { return editor.getContentComponent(); }
    public String getName() { return "Text"; }
    public FileEditorState getState(FileEditorStateLevel level) { return FileEditorState.INSTANCE; }
    public void setState(FileEditorState state) { }
    /**
     * Never modified and always valid here, and listeners are dropped, whatever the document
     * holds.
     */
    public boolean isModified() { return false; }
    public boolean isValid() { return true; }
    public void selectNotify() { }
    public void deselectNotify() { }
    public void addPropertyChangeListener(PropertyChangeListener listener) { }
    public void removePropertyChangeListener(PropertyChangeListener listener) { }
    public Object getBackgroundHighlighter() { return null; }
    public Object getCurrentLocation() { return null; }
    public Object getStructureViewBuilder() { return null; }
    public void dispose() { }
}
