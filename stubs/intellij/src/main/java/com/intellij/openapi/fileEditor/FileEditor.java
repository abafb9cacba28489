// Stands in for IntelliJ's com.intellij.openapi.fileEditor.FileEditor.
package com.intellij.openapi.fileEditor;

import com.intellij.openapi.Disposable;
import com.intellij.openapi.util.UserDataHolder;
import java.beans.PropertyChangeListener;
import javax.swing.JComponent;

public interface FileEditor extends UserDataHolder, Disposable {
    JComponent getComponent();

    JComponent getPreferredFocusedComponent();

    String getName();

    FileEditorState getState(FileEditorStateLevel level);

    void setState(FileEditorState state);

    boolean isModified();

    boolean isValid();

    void selectNotify();

    void deselectNotify();

    void addPropertyChangeListener(PropertyChangeListener listener);

    void removePropertyChangeListener(PropertyChangeListener listener);

    /**
     * These three return Object in this stub, where IntelliJ types them as
     * BackgroundEditorHighlighter, FileEditorLocation and StructureViewBuilder.
     */
    Object getBackgroundHighlighter();

    Object getCurrentLocation();

    Object getStructureViewBuilder();
}
