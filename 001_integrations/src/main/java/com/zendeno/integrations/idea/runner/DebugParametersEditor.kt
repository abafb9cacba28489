/*
 * Extends the base profiling editor with a text field for the agent's debug parameters. Each
 * override calls super first, so the base controls are handled before the text field is copied to
 * or from the settings.
 */
package com.zendeno.integrations.idea.runner

import javax.swing.JLabel
import javax.swing.JPanel
import javax.swing.JTextField

open class DebugParametersEditor<T : JvmProvider> : ProfilingSettingsEditor<T>() {
    private val debugParametersTextField = JTextField()

    override fun applyEditorTo(settings: T) {
        super.applyEditorTo(settings)
        settings.debugParameters = debugParametersTextField.text
    }

    override fun resetEditorFrom(settings: T) {
        super.resetEditorFrom(settings)
        debugParametersTextField.text = settings.debugParameters
    }

    override fun addComponents(panel: JPanel) {
        super.addComponents(panel)
        panel.add(JLabel("Debug parameters for profiling agent:"))
        // The label takes the first column, and "growx" stretches the field across the growing
        // second column of the base layout.
        panel.add(debugParametersTextField, "growx")
    }
}
