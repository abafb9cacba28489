// Stands in for IntelliJ's com.intellij.openapi.fileChooser.FileChooser.
package com.intellij.openapi.fileChooser;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.LocalFileSystem;
import com.intellij.openapi.vfs.VirtualFile;
import java.awt.Component;
import java.io.File;

/** Prints the dialog; the user's choice is the path in the system property zendeno.ide.chooseFile (none: cancelled). */
public final class FileChooser {
    private FileChooser() {
    }

    public static VirtualFile chooseFile(FileChooserDescriptor descriptor, Component parent, Project project, VirtualFile toSelect) {
        String path = System.getProperty("zendeno.ide.chooseFile");
        VirtualFile chosen = path == null ? null : LocalFileSystem.getInstance().findFileByIoFile(new File(path));
        // A hidden file, or a file of a kind the descriptor does not allow, counts as cancelled.
        if (chosen != null && !(descriptor.isFileVisible(chosen, false) && descriptor.isFileSelectable(chosen))) {
            chosen = null;
        }
        System.out.println("[file chooser " + descriptor.getTitle() + "] " + descriptor.getDescription()
                + (toSelect != null ? " (at " + toSelect.getPresentableUrl() + ")" : "")
                + " -> " + (chosen != null ? chosen.getPresentableUrl() : "cancelled"));
        return chosen;
    }
}
