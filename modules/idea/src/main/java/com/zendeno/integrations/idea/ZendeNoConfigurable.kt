package com.zendeno.integrations.idea

import com.intellij.openapi.options.Configurable
import com.intellij.openapi.options.ConfigurationException
import java.io.File
import javax.swing.JComponent

/**
 * The ZendeNo page of the IDE settings. An empty executable field is stored as it is; a path that
 * does not exist is refused.
 */
class ZendeNoConfigurable : Configurable {
    private var panel: SettingsPanel? = null

    override fun getDisplayName() = "ZendeNo"

    override fun createComponent(): JComponent = SettingsPanel().also { panel = it }

    override fun isModified() = panel?.isModified() ?: false

    override fun apply() {
        val path = panel?.executablePath ?: return
        if (path.isNotEmpty() && !File(path).exists()) {
            throw ConfigurationException("ZendeNo executable not found.")
        }
        panel?.saveSettings()
    }

    override fun reset() {
        panel?.loadSettings()
    }

    override fun disposeUIResources() {
        panel = null
    }
}
