// Stands in for IntelliJ's com.intellij.openapi.fileEditor.FileEditorManager.
package com.intellij.openapi.fileEditor;

import com.intellij.idea.PluginExtension;
import com.intellij.openapi.editor.Document;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.fileEditor.impl.text.TextEditorImpl;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Key;
import com.intellij.openapi.vfs.VirtualFile;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** The open files of one project: opening asks every registered FileEditorProvider and selects the first editor. */
public class FileEditorManager {
    private static final Key<FileEditorManager> KEY = Key.create("FileEditorManager");
    private final Project project;
    private final Map<VirtualFile, List<FileEditor>> openFiles = new LinkedHashMap<>();
    private Editor selected;

    private FileEditorManager(Project project) {
        this.project = project;
    }

    public static synchronized FileEditorManager getInstance(Project project) {
        FileEditorManager manager = project.getUserData(KEY);
        if (manager == null) {
            manager = new FileEditorManager(project);
            project.putUserData(KEY, manager);
        }
        return manager;
    }

    /**
     * focusEditor is ignored, and an already open file is not offered to the providers again, so
     * it keeps the editors it first got.
     */
    public FileEditor[] openFile(VirtualFile file, boolean focusEditor) {
        List<FileEditor> editors = openFiles.get(file);
        if (editors == null) {
            editors = new ArrayList<>();
            for (FileEditorProvider provider : PluginExtension.instances("com.intellij.fileEditorProvider", FileEditorProvider.class)) {
                if (provider.accept(project, file)) {
                    editors.add(provider.createEditor(project, file));
                }
            }
            openFiles.put(file, editors);
            System.out.println("[editor] opened " + file.getName() + " in " + editors.size() + " editor(s)"
                    + (editors.isEmpty() ? "" : ": " + editors.get(0).getName()));
        }
        if (!editors.isEmpty()) {
            editors.get(0).selectNotify();
        }
        return editors.toArray(new FileEditor[0]);
    }

    /** Opens the file as text at the descriptor's place: prints the file and its 1-based line. */
    public Editor openTextEditor(OpenFileDescriptor descriptor, boolean focusEditor) {
        List<FileEditor> editors = openFiles.computeIfAbsent(descriptor.getFile(), f -> new ArrayList<>());
        System.out.println("[editor] " + descriptor.getFile().getPath() + ":" + (descriptor.getLine() + 1));
        Document document = FileDocumentManager.getInstance().getDocument(descriptor.getFile());
        if (document == null) {
            return null;
        }
        TextEditor textEditor = (TextEditor) editors.stream().filter(e -> e instanceof TextEditor).findFirst().orElse(null);
        if (textEditor == null) {
            textEditor = new TextEditorImpl(project, document);
            editors.add(textEditor);
        }
        Editor editor = textEditor.getEditor();
        int line = descriptor.getLine();
        editor.getCaretModel().moveToOffset(descriptor.getOffset() >= 0 ? descriptor.getOffset()
                : line >= 0 && line < document.getLineCount() ? document.getLineStartOffset(line) : 0);
        // Only openTextEditor sets the selection; openFile and closeFile leave it as it was, so it
        // can still name a closed file's editor.
        selected = editor;
        return editor;
    }

    /** The editor of the text file opened or navigated to last. */
    public Editor getSelectedTextEditor() {
        return selected;
    }

    public FileEditor[] getEditors(VirtualFile file) {
        List<FileEditor> editors = openFiles.get(file);
        return editors == null ? new FileEditor[0] : editors.toArray(new FileEditor[0]);
    }

    public FileEditor[] getAllEditors() {
        List<FileEditor> all = new ArrayList<>();
        openFiles.values().forEach(all::addAll);
        return all.toArray(new FileEditor[0]);
    }

    public VirtualFile[] getOpenFiles() {
        return openFiles.keySet().toArray(new VirtualFile[0]);
    }

    public void closeFile(VirtualFile file) {
        List<FileEditor> editors = openFiles.remove(file);
        if (editors != null) {
            // Editors are disposed directly, not through their provider's disposeEditor as in
            // IntelliJ.
            editors.forEach(FileEditor::dispose);
            System.out.println("[editor] closed " + file.getName());
        }
    }
}
