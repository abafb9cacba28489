/*
 * Profiler runner that creates and accepts only ServerJvmSettings and shows the server JVM editor
 * for both createEditor and createParamsEditor. Its ports come from PortCache keyed by the
 * settings object. As a result, patchParameters and createProfilingCommand get the same port for
 * one settings instance while that instance stays referenced.
 */
package com.zendeno.integrations.idea.runner

import com.intellij.execution.configurations.JavaParameters
import com.intellij.execution.configurations.RunnerSettings
import com.intellij.execution.configurations.RuntimeConfigurationException
import com.intellij.openapi.options.SettingsEditor
import com.intellij.openapi.project.Project
import com.zendeno.integrations.config.ConfigUtil

class ZendeNoRunner : AbstractProfilerRunner<ServerJvmSettings>() {
    fun createServerEditor(project: Project): ServerJvmEditor {
        return ServerJvmEditor(project)
    }

    public override fun createEditor(project: Project): SettingsEditor<ServerJvmSettings> {
        return createServerEditor(project)
    }

    override fun createParamsEditor(project: Project): ServerJvmEditor {
        return createServerEditor(project)
    }

    override fun accepts(settings: RunnerSettings): Boolean {
        return settings is ServerJvmSettings
    }

    override fun createSettings(): ServerJvmSettings {
        return ServerJvmSettings()
    }

    protected override fun getPort(settings: ServerJvmSettings, javaParameters: JavaParameters?): Int {
        // javaParameters is ignored; the settings object alone is the cache key.
        return PortCache.getPort(settings)
    }

    override fun validate(settings: ServerJvmSettings) {
        if (!ConfigUtil.isValidJreHome(settings.jreHome)) throw RuntimeConfigurationException("Invalid Server JVM for ZendeNo")
    }
}
