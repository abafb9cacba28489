/*
 * Settings form for the executable path and the open-new-windows option. loadSettings copies the
 * stored values into the controls, and isModified compares the controls with what is stored.
 * saveSettings writes the path through ConfigUtil and the checkbox into the settings state.
 */
package com.zendeno.integrations.idea

import com.intellij.openapi.ui.TextFieldWithBrowseButton
import com.zendeno.integrations.config.ConfigUtil
import net.miginfocom.swing.MigLayout
import javax.swing.JCheckBox
import javax.swing.JLabel
import javax.swing.JPanel

class SettingsPanel : JPanel() {

    private val openNewWindowsCheckBox = JCheckBox("Always open new windows in ZendeNo")
    private val executableField: TextFieldWithBrowseButton

    val executablePath: String
        get() = executableField.text

    fun isModified(): Boolean {
        // Modified when either the checkbox differs from the stored flag or the field text differs
        // from the stored path; a null stored path never equals the field's string, so it counts
        // as modified.
        return ZendeNoSettingsProvider.getInstance().state.openNewWindow != openNewWindowsCheckBox.isSelected ||
                ConfigUtil.getExecutablePath() != executableField.text
    }

    fun saveSettings() {
        ConfigUtil.setExecutablePath(executableField.text)
        ZendeNoSettingsProvider.getInstance().state.openNewWindow = openNewWindowsCheckBox.isSelected
    }

    fun loadSettings() {
        executableField.text = ConfigUtil.getExecutablePath()
        openNewWindowsCheckBox.isSelected = ZendeNoSettingsProvider.getInstance().state.openNewWindow
    }

    init {

        executableField = TextFieldWithBrowseButton()
        // The browse button opens the executable chooser and changes the field only if a file is
        // picked.
        executableField.addActionListener(BrowseListener(executableField))

        // With two column specs and wrap, the label and the growing field share the first row, and
        // the checkbox spans the second.
        this.layout = MigLayout("insets 0, wrap", "[][grow]")
        this.add(JLabel("ZendeNo executable:"))
        this.add(executableField, "growx")
        this.add(openNewWindowsCheckBox, "spanx")

    }
}
