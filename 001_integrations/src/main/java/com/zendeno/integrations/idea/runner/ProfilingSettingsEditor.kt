/*
 * Base Swing editor for profiler run settings, holding the startup-dialog checkbox and the
 * settings-scope combo box. createEditor is final and builds the panel through addComponents.
 * Subclasses add their own rows by overriding addComponents and calling super first, and do the
 * same in applyEditorTo and resetEditorFrom.
 */
package com.zendeno.integrations.idea.runner

import com.intellij.openapi.options.SettingsEditor
import com.intellij.openapi.ui.ComboBox
import javax.swing.JCheckBox
import javax.swing.JComponent
import javax.swing.JLabel
import javax.swing.JPanel
import net.miginfocom.swing.MigLayout

abstract class ProfilingSettingsEditor<T : ProfilerRunSettings> : SettingsEditor<T>() {
    private val skipStartupCheckBox = JCheckBox("Skip session startup dialog")
    private val scopeComboBox = ComboBox(ProfilingSettingsScope.values())

    override fun applyEditorTo(settings: T) {
        settings.skipSessionStartup = skipStartupCheckBox.isSelected
        // The combo box holds only ProfilingSettingsScope values, so the cast matches its items.
        settings.profilingSettingsScope = scopeComboBox.selectedItem as ProfilingSettingsScope
    }

    override fun resetEditorFrom(settings: T) {
        skipStartupCheckBox.isSelected = settings.skipSessionStartup
        scopeComboBox.selectedItem = settings.profilingSettingsScope
    }

    final override fun createEditor(): JComponent {
        // Two columns, with the second one growing. Plain "wrap" starts a new row after every two
        // cells.
        val panel = JPanel(MigLayout("insets 0, wrap", "[][grow]"))
        addComponents(panel)
        return panel
    }

    protected open fun addComponents(panel: JPanel) {
        panel.add(JLabel("Use profiling settings:"))
        // "split" puts the combo box and the checkbox in one cell, and "wrap" ends the row.
        panel.add(scopeComboBox, "split")
        panel.add(skipStartupCheckBox, "wrap")
    }
}
