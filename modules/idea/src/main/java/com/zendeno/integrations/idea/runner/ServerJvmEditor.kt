/*
 * Editor for server JVM settings that adds a JRE home chooser after the debug parameters field.
 * Reset shows the path that getJvm resolves, so an unset home displays the first module SDK's
 * home. Apply stores the field text as jreHome, which can save that resolved path.
 */
package com.zendeno.integrations.idea.runner

import com.intellij.openapi.fileChooser.FileChooserDescriptor
import com.intellij.openapi.project.Project
import com.intellij.openapi.ui.TextFieldWithBrowseButton
import javax.swing.JLabel
import javax.swing.JPanel

class ServerJvmEditor(val project: Project) : DebugParametersEditor<ServerJvmSettings>() {
    private val jreHomeField = TextFieldWithBrowseButton()

    init {
        // The descriptor allows choosing exactly one folder and no files.
        jreHomeField.addBrowseFolderListener(
            "JRE Home Directory",
            "Select JRE home directory", null,
            FileChooserDescriptor(false, true, false, false, false, false)
        )
    }

    override fun resetEditorFrom(settings: ServerJvmSettings) {
        super.resetEditorFrom(settings)
        jreHomeField.text = settings.getJvm(null, project).javaHome
    }

    override fun applyEditorTo(settings: ServerJvmSettings) {
        super.applyEditorTo(settings)
        settings.jreHome = jreHomeField.text
    }

    override fun layoutPanel(panel: JPanel) {
        super.layoutPanel(panel)
        panel.add(JLabel("Server JVM:"))
        panel.add(jreHomeField, "growx")
    }
}
