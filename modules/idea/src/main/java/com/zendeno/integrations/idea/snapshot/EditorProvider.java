/*
 * Opens files whose type is ZendeNoFileType in a ZendeNoFileEditor instead of the platform's
 * default editor. The platform asks accept first, calls createEditor only for accepted files and
 * disposeEditor on closing; no per-file state is saved, so a reopened file starts fresh.
 */
package com.zendeno.integrations.idea.snapshot;

import com.intellij.openapi.fileEditor.FileEditor;
import com.intellij.openapi.fileEditor.FileEditorPolicy;
import com.intellij.openapi.fileEditor.FileEditorProvider;
import com.intellij.openapi.fileEditor.FileEditorState;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Disposer;
import com.intellij.openapi.vfs.VirtualFile;
import com.zendeno.integrations.idea.ZendeNoFileEditor;
import com.zendeno.integrations.idea.ZendeNoFileType;

import org.jdom.Element;
import org.jetbrains.annotations.NotNull;

class EditorProvider implements FileEditorProvider
{
    public boolean accept(@NotNull Project project, @NotNull VirtualFile file) {
        return file.getFileType() instanceof ZendeNoFileType;
    }

    @NotNull
    public FileEditor createEditor(@NotNull Project project, @NotNull VirtualFile file) {
        return new ZendeNoFileEditor(project, file);
    }

    public void disposeEditor(@NotNull FileEditor editor) {
        // Disposal goes through Disposer so anything registered under the editor is released with
        // it.
        Disposer.dispose(editor);
    }

    @NotNull
    public FileEditorState readState(@NotNull Element sourceElement, @NotNull Project project, @NotNull VirtualFile file) {
        // Every read yields the shared empty state, consistent with writeState storing nothing.
        return FileEditorState.INSTANCE;
    }

    public void writeState(@NotNull FileEditorState state, @NotNull Project project, @NotNull Element targetElement) {
        // no editor state is stored
    }


    @NotNull
    public FileEditorPolicy getPolicy() {
        // HIDE_DEFAULT_EDITOR keeps the platform's own text editor from opening beside this one
        // for accepted files.
        return FileEditorPolicy.HIDE_DEFAULT_EDITOR;
    }

    @NotNull
    public String getEditorTypeId() {
        // The id comes from a constant decoded at class load.
        return EDITOR_TYPE_ID;
    }

    private static final String EDITOR_TYPE_ID = decode("");

    /**
     * Reverses the XOR encoding of a string constant.
     */
    private static String decode(String encoded) {
        // Each char is XORed with a key chosen by its index modulo 5; positions 1 and 4 of each
        // cycle share the key 2, and the result is interned.
        char[] chars = encoded.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 14;
                    break;
                case 1:
                    key = 2;
                    break;
                case 2:
                    key = 19;
                    break;
                case 3:
                    key = 78;
                    break;
                default:
                    key = 2;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }
}
