/*
 * Makes sure an executable path is configured, asking the user with a file chooser when it is not.
 * ensureExecutable runs the chooser on the UI thread and waits for it. chooseAndSave stores any
 * selection. chooseExecutablePath builds a chooser that shows only directories and executable
 * names, starting at the saved path or at a found candidate.
 */
package com.zendeno.integrations.idea

import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.application.ModalityState
import com.intellij.openapi.fileChooser.FileChooser
import com.intellij.openapi.fileChooser.FileChooserDescriptor
import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.LocalFileSystem
import com.intellij.openapi.vfs.VirtualFile
import com.zendeno.integrations.config.ConfigUtil
import java.awt.Component
import java.io.File

fun ensureExecutable(project: Project): Boolean {
    if (!ConfigUtil.isConfigured()) {
        // invokeAndWait blocks until the chooser closes, so the re-check below sees any saved
        // path; ModalityState.any() lets it run even while a modal dialog is open.
        ApplicationManager.getApplication().invokeAndWait({
            chooseAndSave(project, null)
        }, ModalityState.any())
        // False when the user cancelled or the chosen path still does not make the config count as
        // configured.
        return ConfigUtil.isConfigured()
    }
    return true
}

fun chooseAndSave(project: Project?, component: Component?) {
    // A cancelled chooser gives null, which leaves the saved path untouched.
    chooseExecutablePath(project, component)?.let {
        ConfigUtil.saveExecutablePath(it)
    }
}

fun chooseExecutablePath(project: Project?, component: Component?): String? {
    val descriptor = object : FileChooserDescriptor(true, ConfigUtil.foldersAllowed(), false, false, false, false) {
        override fun isFileVisible(file: VirtualFile, showHiddenFiles: Boolean): Boolean {
            // Directories stay visible so the user can navigate; other files must pass the
            // executable-name check.
            return super.isFileVisible(file, showHiddenFiles) && (file.isDirectory || ConfigUtil.isExecutableName(file.name))
        }
    }
    descriptor.title = "Select ZendeNo Executable"
    descriptor.description = "Select the ZendeNo executable location " + ConfigUtil.executableHint()

    // Null when the file is not found in the local file system, and the chooser then opens with
    // nothing preselected.
    val file = LocalFileSystem.getInstance().findFileByIoFile(defaultExecutableFile())
    return FileChooser.chooseFile(descriptor, component, project, file)?.presentableUrl
}

private fun defaultExecutableFile(): File {
    val configuredExe = ConfigUtil.savedExecutablePath()?.let(::File)
    // A saved path whose file no longer exists falls back to the candidate lookup.
    return configuredExe?.takeIf { it.exists() } ?:
            ConfigUtil.findExecutableCandidate()
}
