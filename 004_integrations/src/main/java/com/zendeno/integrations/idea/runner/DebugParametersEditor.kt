package com.zendeno.integrations.idea.runner

import javax.swing.JLabel
import javax.swing.JPanel
import javax.swing.JTextField

/**
 * Adds a debug-parameters field after the base editor's fields; each override calls super first so
 * the base settings still load, apply and lay out.
 */
open class DebugParametersEditor<T : RunnerSettingsBase> : EditorBase<T>() {
    private val debugParametersField = JTextField()

    override fun applySettings(settings: T) {
        super.applySettings(settings)
        // Stored as typed; blank text is dropped later by formatParameters.
        settings.debugParameters = debugParametersField.text
    }

    override fun loadSettings(settings: T) {
        super.loadSettings(settings)
        debugParametersField.text = settings.debugParameters
    }

    override fun layoutPanel(panel: JPanel) {
        super.layoutPanel(panel)
        panel.add(JLabel("Debug parameters for profiling agent:"))
        panel.add(debugParametersField, "growx")
    }
}
