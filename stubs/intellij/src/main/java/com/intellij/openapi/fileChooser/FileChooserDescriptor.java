// Stands in for IntelliJ's com.intellij.openapi.fileChooser.FileChooserDescriptor.
package com.intellij.openapi.fileChooser;

import com.intellij.openapi.vfs.VirtualFile;

public class FileChooserDescriptor {
    private final boolean chooseFiles;
    private final boolean chooseFolders;
    private String title;
    private String description;

    /**
     * Keeps only the file and folder flags; the jar and multiple-selection arguments are dropped.
     */
    public FileChooserDescriptor(boolean chooseFiles, boolean chooseFolders, boolean chooseJars, boolean chooseJarsAsFiles,
                                 boolean chooseJarContents, boolean chooseMultiple) {
        this.chooseFiles = chooseFiles;
        this.chooseFolders = chooseFolders;
    }

    public String getTitle() { return title; }
    public void setTitle(String title) { this.title = title; }
    public String getDescription() { return description; }
    public void setDescription(String description) { this.description = description; }

    public boolean isFileVisible(VirtualFile file, boolean showHiddenFiles) {
        return showHiddenFiles || !file.getName().startsWith(".");
    }

    public boolean isFileSelectable(VirtualFile file) {
        return file.isDirectory() ? chooseFolders : chooseFiles;
    }
}
