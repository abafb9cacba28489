/*
 * Base settings for profiling runners. It holds the skip-startup flag and the settings scope, and
 * subclasses choose the JVM. All properties are read from and written to XML through one
 * SmartSerializer per settings object.
 */
package com.zendeno.integrations.idea.runner

import com.intellij.execution.configurations.RunnerSettings
import com.intellij.openapi.project.Project
import com.intellij.openapi.projectRoots.Sdk
import com.intellij.util.xmlb.SmartSerializer
import org.jdom.Element

abstract class ProfilingRunnerSettings : RunnerSettings {
    private val serializer: SmartSerializer = SmartSerializer()
    var skipSessionStartup: Boolean = false
    var profilingSettingsScope = ProfilingSettingsScope.PROJECT
    abstract fun getJvm(sdk: Sdk?, project: Project): JvmPath

    override fun readExternal(element: Element) {
        serializer.readExternal(this, element)
    }

    override fun writeExternal(element: Element) {
        serializer.writeExternal(this, element)
    }
}
