/*
 * Swing editor that adds a folder chooser for the JRE home to the shared settings form. Resetting
 * shows the effective JVM path, and applying writes the field text back to jreHome.
 */
package com.zendeno.integrations.idea.runner

import com.intellij.openapi.fileChooser.FileChooserDescriptor
import com.intellij.openapi.project.Project
import com.intellij.openapi.ui.TextFieldWithBrowseButton
import javax.swing.JLabel
import javax.swing.JPanel

class JreHomeEditor(val project: Project) : ProfilerSettingsEditor<JreHomeSettings>() {
    private val jreHomeField = TextFieldWithBrowseButton()

    init {
        // The descriptor allows choosing folders only, one at a time.
        jreHomeField.addBrowseFolderListener("JRE Home Directory", "Select JRE home directory", null, FileChooserDescriptor(false, true, false, false, false, false))
    }

    override fun resetEditorFrom(settings: JreHomeSettings) {
        resetFields(settings)
    }

    override fun applyEditorTo(settings: JreHomeSettings) {
        applyFields(settings)
    }

    protected fun resetFields(settings: JreHomeSettings) {
        super.resetEditorFrom(settings)
        // getJvm falls back to a module SDK when jreHome is unset, so the field shows that path,
        // and applying an unedited form stores it as jreHome.
        jreHomeField.text = settings.getJvm(null, project).jvm
    }

    protected fun applyFields(settings: JreHomeSettings) {
        super.applyEditorTo(settings)
        settings.jreHome = jreHomeField.text
    }

    override fun addComponents(panel: JPanel) {
        super.addComponents(panel)
        panel.add(JLabel("Server JVM:"))
        panel.add(jreHomeField, "growx")
    }
}
