/*
 * Settings form for the executable path and the open-new-window flag. reset loads both from stored
 * config, isModified compares the fields with that config, and apply writes the fields back.
 */
package com.zendeno.integrations.idea

import com.intellij.openapi.ui.TextFieldWithBrowseButton
import com.zendeno.integrations.config.ConfigUtil
import net.miginfocom.swing.MigLayout
import javax.swing.JCheckBox
import javax.swing.JLabel
import javax.swing.JPanel

internal class SettingsPanel : JPanel() {
    private val openNewWindowCheckBox = JCheckBox("Always open new windows in ZendeNo")
    private val executablePathField = TextFieldWithBrowseButton().apply {
        // Browse opens the chooser with no project; cancelling leaves the text as it was.
        addActionListener { chooseExecutablePath(null, this)?.let { text = it } }
    }

    init {
        layout = MigLayout("insets 0, wrap", "[][grow]")
        add(JLabel("ZendeNo executable:"))
        add(executablePathField, "growx")
        add(openNewWindowCheckBox, "spanx")
    }

    fun isModified() = ZendeNoStateService.state().openNewWindow != openNewWindowCheckBox.isSelected ||
            ConfigUtil.savedExecutablePath() != executablePathField.text

    fun apply() {
        ConfigUtil.saveExecutablePath(executablePathField.text)
        ZendeNoStateService.state().openNewWindow = openNewWindowCheckBox.isSelected
    }

    fun reset() {
        executablePathField.text = ConfigUtil.savedExecutablePath()
        openNewWindowCheckBox.isSelected = ZendeNoStateService.state().openNewWindow
    }
}
