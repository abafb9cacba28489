/*
 * Swing editor for the shared profiling settings: a scope combo box and a skip-startup checkbox.
 * resetEditorFrom copies the settings into the widgets, and applyEditorTo copies them back.
 * createEditor builds the MigLayout panel and lets subclasses fill it through layoutPanel.
 */
package com.zendeno.integrations.idea.runner

import com.intellij.openapi.options.SettingsEditor
import net.miginfocom.swing.MigLayout
import javax.swing.JCheckBox
import javax.swing.JComboBox
import javax.swing.JComponent
import javax.swing.JLabel
import javax.swing.JPanel

abstract class ProfilingSettingsEditor<T : ProfilingRunnerSettings> : SettingsEditor<T>() {
    private val skipStartupCheckBox = JCheckBox("Skip session startup dialog")
    private val scopeComboBox = JComboBox<ProfilingSettingsScope>(ProfilingSettingsScope.values())

    override fun applyEditorTo(settings: T) {
        settings.skipSessionStartup = skipStartupCheckBox.isSelected
        settings.profilingSettingsScope = scopeComboBox.selectedItem as ProfilingSettingsScope
    }

    override fun resetEditorFrom(settings: T) {
        skipStartupCheckBox.isSelected = settings.skipSessionStartup
        scopeComboBox.selectedItem = settings.profilingSettingsScope
    }

    /**
     * Because this is final, every subclass gets the same panel and layout constraints and
     * customizes only through layoutPanel.
     */
    final override fun createEditor(): JComponent {
        val panel: JPanel = JPanel(MigLayout("insets 0, wrap", "[][grow]"))
        layoutPanel(panel)
        return panel
    }

    /**
     * The combo box and checkbox share one row through split, and wrap ends that row after the
     * checkbox.
     */
    protected open fun layoutPanel(panel: JPanel) {
        panel.add(JLabel("Use profiling settings:"))
        panel.add(scopeComboBox, "split")
        panel.add(skipStartupCheckBox, "wrap")
    }
}
