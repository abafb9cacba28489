/*
 * Edits the remote runner settings through four Swing controls: resetEditorFrom copies a settings
 * object into the controls, applyEditorTo copies them back and parses the port, and layoutPanel
 * adds them to the panel as labeled rows. While a reset is running, updatingFromSettings is true
 * and applyEditorTo writes nothing. Picking a platform in the combo box replaces the path with
 * that platform's example install directory.
 */
package com.zendeno.integrations.idea.runner

import com.intellij.openapi.options.ConfigurationException
import com.zendeno.common.Platform
import javax.swing.JCheckBox
import javax.swing.JComboBox
import javax.swing.JLabel
import javax.swing.JPanel
import javax.swing.JTextField

class RunConfigurationEditor : ProfilingSettingsEditor<RemoteRunnerSettings>() {
    private val portField = JTextField(5)
    private val pathField = JTextField()
    private val platformComboBox = PlatformComboBox()
    private val is64BitCheckBox = JCheckBox("64 bit JVM")
    private var updatingFromSettings = false

    init {
        // Choosing a platform resets the path to that platform's default
        platformComboBox.addActionListener { pathField.text = platformComboBox.platform.exampleInstallDir }
    }

    override fun resetEditorFrom(settings: RemoteRunnerSettings) {
        super.resetEditorFrom(settings)

        updatingFromSettings = true

        try {
            // Selecting the platform fires the listener that overwrites the path, so the saved
            // path must be assigned after this line or it would be lost.
            platformComboBox.platform = settings.platform
            is64BitCheckBox.isSelected = settings.arch64bit
            pathField.text = settings.path
            portField.text = settings.port.toString()
        } finally {
            // Cleared in finally so a failing setter cannot leave applyEditorTo permanently
            // skipping its writes.
            updatingFromSettings = false
        }
    }

    override fun applyEditorTo(settings: RemoteRunnerSettings) {
        super.applyEditorTo(settings)
        if (!updatingFromSettings) {
            settings.platform = platformComboBox.platform
            settings.arch64bit = is64BitCheckBox.isSelected
            settings.path = pathField.text
            try {
                // Text such as "abc" or an empty field becomes a ConfigurationException; by then
                // platform, arch and path have already been written to settings.
                settings.port = portField.text.toInt()
            } catch (e: NumberFormatException) {
                throw ConfigurationException("Invalid ZendeNo Port: ${portField.text}")
            }
        }
    }

    override fun layoutPanel(panel: JPanel) {
        super.layoutPanel(panel)
        panel.add(JLabel("Remote JVM:"))
        panel.add(platformComboBox, "split")
        panel.add(is64BitCheckBox, "wrap")
        panel.add(JLabel("Remote ZendeNo path:"))
        panel.add(pathField, "growx")
        panel.add(JLabel("ZendeNo port:"))
        panel.add(portField)
    }

    override fun disposeEditor() {
    }

    class PlatformComboBox : JComboBox<Platform>() {
        /**
         * Adding the first item to an empty combo box selects it, so after init the cast sees a
         * Platform.
         */
        var platform: Platform
            get() = selectedItem as Platform
            set(value) {
                selectedItem = value
            }

        init {
            Platform.values().forEach(this::addItem)
        }
    }
}
