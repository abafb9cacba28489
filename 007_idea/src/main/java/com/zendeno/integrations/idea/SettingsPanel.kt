/*
 * Settings form with an executable path field and a new-window checkbox. isModified compares both
 * fields with the stored values. applySettings writes the fields to ConfigUtil and
 * ProfilerSettings, and resetSettings reloads the stored values into them.
 */
package com.zendeno.integrations.idea

import com.intellij.openapi.ui.TextFieldWithBrowseButton
import com.zendeno.integrations.config.ConfigUtil
import javax.swing.JCheckBox
import javax.swing.JLabel
import javax.swing.JPanel
import net.miginfocom.swing.MigLayout

class SettingsPanel : JPanel()
{
    private val openNewWindowCheckBox = JCheckBox("Always open new windows in ZendeNo")
    private val executablePathField = TextFieldWithBrowseButton().apply {
        addActionListener {
            // A null result from chooseFile leaves the current text unchanged.
            chooseFile(null, this)?.let {
                text = it
            }
        }
    }

    val isModified: Boolean
        get() = ProfilerSettings.getState().openNewWindow != openNewWindowCheckBox.isSelected || ConfigUtil.getExecutablePath() != executablePathField.text

    init {
        // Uses two columns and wraps after every second component, so the label and path field
        // share a row, and the checkbox spans its own row.
        layout = MigLayout("insets 0, wrap", "[][grow]")

        add(JLabel("ZendeNo executable:"))
        add(executablePathField, "growx")
        add(openNewWindowCheckBox, "spanx")
    }

    fun applySettings() {
        ConfigUtil.setExecutablePath(executablePathField.text)
        val settings = ProfilerSettings.getState()
        settings.openNewWindow = openNewWindowCheckBox.isSelected
    }

    fun resetSettings() {
        executablePathField.text = ConfigUtil.getExecutablePath()
        openNewWindowCheckBox.isSelected = ProfilerSettings.getState().openNewWindow
    }
}
