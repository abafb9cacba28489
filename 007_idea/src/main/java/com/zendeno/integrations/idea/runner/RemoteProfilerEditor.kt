/*
 * Swing editor for remote runs, holding the remote platform, a 64-bit choice, the install path and
 * the port. Choosing a platform fills the path field with that platform's example install
 * directory. The updatingFromSettings flag keeps applyFields from writing back while resetFields
 * is filling the fields. Port text that is not an integer is rejected with a
 * ConfigurationException.
 */
package com.zendeno.integrations.idea.runner

import com.intellij.openapi.options.ConfigurationException
import com.zendeno.common.Platform
import java.awt.event.ActionEvent
import java.awt.event.ActionListener
import javax.swing.JCheckBox
import javax.swing.JComboBox
import javax.swing.JLabel
import javax.swing.JPanel
import javax.swing.JTextField

class RemoteProfilerEditor : BaseRunnerEditor<ZendeNoRunSettings>() {
    private val portField = JTextField(5)
    private val pathField = JTextField()
    /**
     * The listener is attached only after the combo box has added its items, so filling it does
     * not overwrite the path field.
     */
    private val platformBox: PlatformComboBox = PlatformComboBox().apply {
        addActionListener(PlatformChangeListener(this, this@RemoteProfilerEditor))
    }
    private val arch64Checkbox = JCheckBox("64 bit JVM")
    private var updatingFromSettings = false

    override fun resetEditorFrom(settings: ZendeNoRunSettings) {
        resetFields(settings)
    }

    override fun applyEditorTo(settings: ZendeNoRunSettings) {
        applyFields(settings)
    }

    protected fun resetFields(settings: ZendeNoRunSettings) {
        super.resetEditorFrom(settings)
        updatingFromSettings = true
        try {
            // The platform is set before the path, because setting it can fire the listener that
            // replaces the path text; settings.path then overwrites that example value.
            platformBox.setPlatform(settings.platform)
            arch64Checkbox.isSelected = settings.arch64bit
            pathField.text = settings.path
            portField.text = "${settings.port}"
        } finally {
            updatingFromSettings = false
        }
    }

    protected fun applyFields(settings: ZendeNoRunSettings) {
        super.applyEditorTo(settings)
        if (!updatingFromSettings) {
            settings.platform = platformBox.getPlatform()
            settings.arch64bit = arch64Checkbox.isSelected
            settings.path = pathField.text
            try {
                // "8849" gives 8849, and "88x" raises the ConfigurationException; no range check
                // is done here.
                settings.port = portField.text.toInt()
            } catch (e: NumberFormatException) {
                throw ConfigurationException("Invalid ZendeNo Port: " + portField.text)
            }

        }
    }

    override fun addComponents(panel: JPanel) {
        super.addComponents(panel)
        panel.add(JLabel("Remote JVM:"))
        panel.add(platformBox, "split")
        panel.add(arch64Checkbox, "wrap")
        panel.add(JLabel("Remote ZendeNo path:"))
        panel.add(pathField, "growx")
        panel.add(JLabel("ZendeNo port:"))
        panel.add(portField)
    }

    override fun disposeEditor() {
    }

    private class PlatformChangeListener(private val platformBox: RemoteProfilerEditor.PlatformComboBox, private val editor: RemoteProfilerEditor) : ActionListener {

        override fun actionPerformed(e: ActionEvent) {
            editor.pathField.text = platformBox.getPlatform().exampleInstallDir
        }
    }

    class PlatformComboBox : JComboBox<Platform>() {
        fun getPlatform(): Platform {
            // The cast assumes the selection is a Platform; the combo box holds only Platform
            // values, and its first added item becomes the selection.
            return selectedItem as Platform
        }

        fun setPlatform(platform: Platform) {
            selectedItem = platform
        }

        init {
            for (platform in Platform.values()) {
                addItem(platform)
            }
        }
    }
}
