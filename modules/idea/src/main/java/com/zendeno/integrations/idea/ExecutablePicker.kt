/*
 * Lets the user pick the ZendeNo executable in the IDE file chooser and stores the choice through
 * ConfigUtil. ensureConfigured opens the chooser only when nothing is configured, chooseAndSave
 * saves a chosen path, and chooseExecutable builds the chooser. The chooser starts at the saved
 * path if that file exists, or else at ConfigUtil's candidate.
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

/**
 * Returns true at once when already configured. Otherwise it blocks until the chooser on the UI
 * thread closes and then checks again, so a canceled chooser gives false.
 */
fun ensureConfigured(project: Project): Boolean {
    if (!ConfigUtil.isConfigured()) {
        ApplicationManager.getApplication()
            .invokeAndWait({ -> chooseAndSave(project, null) }, ModalityState.any())
        return ConfigUtil.isConfigured()
    }

    return true
}

fun chooseAndSave(project: Project?, panel: Component?) {
    val newPath = chooseExecutable(project, panel)
    if (newPath != null) {
        ConfigUtil.setExecutablePath(newPath)
    }
}

fun chooseExecutable(project: Project?, panel: Component?): String? {
    val fileChooserDescriptor: FileChooserDescriptor =
        object : FileChooserDescriptor(true, ConfigUtil.foldersSelectable(), false, false, false, false) {
            override fun isFileVisible(file: VirtualFile, showHiddenFiles: Boolean): Boolean {
                // Directories stay visible so the user can navigate; other files show only if
                // their name passes ConfigUtil.isExecutableName.
                return super.isFileVisible(file, showHiddenFiles)
                    && (file.isDirectory || ConfigUtil.isExecutableName(file.name))
            }
        }

    fileChooserDescriptor.title = "Select ZendeNo Executable"
    fileChooserDescriptor.description = "Select the ZendeNo executable location " + ConfigUtil.getInstallLocation()

    val initialSelectionFile =
        LocalFileSystem.getInstance().findFileByIoFile(defaultExecutableFile())
    val chosenFile = FileChooser.chooseFile(fileChooserDescriptor, panel, project, initialSelectionFile)
    // presentableUrl gives the path in the form shown to users; null means nothing was chosen.
    return if (chosenFile != null) chosenFile.presentableUrl else null
}

private fun defaultExecutableFile(): File {
    // A saved path is used only if that file still exists; otherwise ConfigUtil's candidate
    // becomes the starting point.
    val p = ConfigUtil.getExecutablePath()
    if (p != null) {
        val f = File(p)
        if (f.exists()) {
            return f
        }
    }

    return ConfigUtil.findExecutableCandidate()
}
