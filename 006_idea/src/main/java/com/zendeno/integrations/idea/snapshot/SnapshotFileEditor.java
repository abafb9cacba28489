/*
 * Provides an IntelliJ file editor for a snapshot file that always reports itself unmodified and
 * valid, keeps no editor state or user data, and ignores property-change listeners. Real setup is
 * deferred: on the first selection, selectNotify queues a SnapshotEditorInitializer on the AWT
 * event queue, and the initialized flag stops it being queued again. Guard clauses throw with
 * messages taken from a table built once at class load. Static getProject and getFile expose the
 * constructor's two values to other classes in the package.
 */
package com.zendeno.integrations.idea.snapshot;

import com.intellij.codeHighlighting.BackgroundEditorHighlighter;
import com.intellij.ide.structureView.StructureViewBuilder;
import com.intellij.openapi.fileEditor.FileEditor;
import com.intellij.openapi.fileEditor.FileEditorLocation;
import com.intellij.openapi.fileEditor.FileEditorState;
import com.intellij.openapi.fileEditor.FileEditorStateLevel;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Key;
import com.intellij.openapi.vfs.VirtualFile;

import java.awt.EventQueue;
import java.beans.PropertyChangeListener;

import javax.swing.JComponent;
import javax.swing.JPanel;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

class SnapshotFileEditor implements FileEditor {

    private final Project project;
    private final VirtualFile file;
    /**
     * Set only in selectNotify and never reset, so one editor instance queues at most one
     * initializer.
     */
    private boolean initialized;
    private static final String[] STRINGS;

    static {
        // Holds ten entries, indexed 0 to 9 by the guard clauses and by getName.
        STRINGS = new String[] {
            decode(""),
            decode(""),
            decode(""),
            decode(""),
            decode(""),
            decode(""),
            decode(""),
            decode(""),
            decode(""),
            decode("")
        };
    }

    // Each character is XORed with a repeating five-value key.
    private static String decode(String encoded) {
        // Picks the key from the position modulo 5; for example, index 7 gives 7 % 5 = 2 and key
        // 101. Because XOR undoes itself, running the result through decode again restores the
        // input. The result is interned.
        char[] chars = encoded.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 26;
                    break;
                case 1:
                    key = 102;
                    break;
                case 2:
                    key = 101;
                    break;
                case 3:
                    key = 10;
                    break;
                default:
                    key = 58;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }

    SnapshotFileEditor(Project project, VirtualFile file) {
        this.project = project;
        this.file = file;
    }

    @NotNull
    public JComponent getComponent() {
        // Builds a new empty panel on each call; the editor keeps no reference to it.
        JPanel panel = new JPanel();
        if (panel == null)
            throw new IllegalStateException(STRINGS[9]);
        return panel;
    }

    @Nullable
    public JComponent getPreferredFocusedComponent() {
        return null;
    }

    @NotNull
    public String getName() {
        // The editor's display name is entry 2 of the table.
        String s = STRINGS[2];
        if (s == null)
            throw new IllegalStateException(STRINGS[1]);
        return s;
    }

    @NotNull
    public FileEditorState getState(@NotNull FileEditorStateLevel level) {
        if (level == null)
            throw new IllegalArgumentException(STRINGS[3]);
        // Returns the shared INSTANCE whatever the level, and setState discards its argument, so
        // no state is saved or restored.
        FileEditorState state = FileEditorState.INSTANCE;
        if (state == null)
            throw new IllegalStateException(STRINGS[4]);
        return state;
    }

    public void setState(@NotNull FileEditorState state) {
        if (state == null)
            throw new IllegalArgumentException(STRINGS[7]);
    }

    public boolean isModified() {
        return false;
    }

    public boolean isValid() {
        return true;
    }

    public void selectNotify() {
        // invokeLater runs the initializer on a later event-dispatch pass, after this method
        // returns. The flag is set when the task is queued, not when it finishes.
        if (!initialized) {
            EventQueue.invokeLater(new SnapshotEditorInitializer(this));
            initialized = true;
        }
    }

    public void deselectNotify() {
    }

    public void addPropertyChangeListener(@NotNull PropertyChangeListener listener) {
        if (listener == null)
            throw new IllegalArgumentException(STRINGS[6]);
    }

    public void removePropertyChangeListener(@NotNull PropertyChangeListener listener) {
        if (listener == null)
            throw new IllegalArgumentException(STRINGS[5]);
    }

    @Nullable
    public BackgroundEditorHighlighter getBackgroundHighlighter() {
        return null;
    }

    @Nullable
    public FileEditorLocation getCurrentLocation() {
        return null;
    }

    @Nullable
    public StructureViewBuilder getStructureViewBuilder() {
        return null;
    }

    @Nullable
    public <T> T getUserData(@NotNull Key<T> key) {
        if (key == null)
            throw new IllegalArgumentException(STRINGS[0]);
        // Nothing is stored, because putUserData ignores its value, so this is always null.
        return null;
    }

    public <T> void putUserData(@NotNull Key<T> key, @Nullable T t) {
        if (key == null)
            throw new IllegalArgumentException(STRINGS[8]);
    }

    public void dispose() {
    }

    /**
     * Static and package-private, taking the editor as an argument instead of acting as instance
     * getters.
     */
    static VirtualFile getFile(SnapshotFileEditor editor) {
        return editor.file;
    }

    static Project getProject(SnapshotFileEditor editor) {
        return editor.project;
    }

}
