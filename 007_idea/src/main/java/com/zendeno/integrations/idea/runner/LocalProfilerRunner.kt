/*
 * Base runner for locally launched JVMs, where the profiler always listens on the loopback
 * address. The agent option is built from the parent of the profiler directory on the current
 * platform. Debug parameters are added after the port, and validation accepts any settings.
 */
package com.zendeno.integrations.idea.runner

import com.intellij.execution.configurations.RunProfile
import com.intellij.openapi.options.SettingsEditor
import com.intellij.openapi.project.Project
import com.intellij.openapi.projectRoots.Sdk
import com.zendeno.common.Platform
import com.zendeno.integrations.config.ConfigUtil

abstract class LocalProfilerRunner<T : ProfilerSettings> : AbstractProfilerRunner<T>() {
    override fun createEditor(project: Project): SettingsEditor<T> {
        return newEditor(project)
    }

    open fun newEditor(project: Project): ProfilerSettingsEditor<T> {
        return ProfilerSettingsEditor<T>()
    }

    override fun validateSettings(settings: T) {}

    override fun getAgentOptions(sdk: Sdk?, project: Project, settings: T, noQuotes: Boolean): String {
        val jvm: String? = settings.getJvm(sdk, project).jvm
        // A null JVM path yields an empty template, so no agent option is added.
        if (jvm != null) {
            val profilerDir = ConfigUtil.getProfilerDir().parentFile.canonicalPath
            // The isSupported flag from the cached JRE info is what selects the binary variant in
            // buildAgentPath.
            return buildAgentPath(profilerDir, Platform.getCurrentPlatform(), isJvmSupported(jvm, project), noQuotes)
        } else {
            return ""
        }
    }

    override fun getExtraOptions(settings: T): String {
        return prefixWithComma(settings.debugParameters)
    }

    protected override fun getHost(profile: RunProfile): String {
        return "127.0.0.1"
    }

    private fun isJvmSupported(jvm: String, project: Project): Boolean {
        val jreInfo = JrePropertiesCache.getInstance().getJreInfo(jvm, project)
        return jreInfo.isSupported
    }
}

private fun prefixWithComma(options: String): String {
    // Blank options add nothing; "a=b" becomes ",a=b", so the result can follow "port=N" directly.
    return if (options.isBlank()) "" else "," + options
}
