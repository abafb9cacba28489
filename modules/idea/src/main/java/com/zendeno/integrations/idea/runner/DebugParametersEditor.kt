/*
 * Adds a single text field for extra profiling agent parameters to the profiling settings editor.
 * Apply and reset first let the superclass handle its own fields, then copy the field to or from
 * the settings' debugParameters.
 */
package com.zendeno.integrations.idea.runner

import javax.swing.JLabel
import javax.swing.JPanel
import javax.swing.JTextField

open class DebugParametersEditor<T : RunnerSettingsBase> : ProfilingSettingsEditor<T>() {
    private val debugParametersField = JTextField()

    override fun applyEditorTo(settings: T) {
        super.applyEditorTo(settings)
        settings.debugParameters = debugParametersField.text
    }

    override fun resetEditorFrom(settings: T) {
        super.resetEditorFrom(settings)
        debugParametersField.text = settings.debugParameters
    }

    override fun layoutPanel(panel: JPanel) {
        super.layoutPanel(panel)
        panel.add(JLabel("Debug parameters for profiling agent:"))
        panel.add(debugParametersField, "growx")
    }
}
