/*
 * Adapts the generic profiler runner to ZendeNoRunSettings: it accepts only that settings type,
 * supplies defaults and an editor, and derives agent options, host and port from the settings. The
 * agent path depends only on the JVM target's platform and bitness, and the port is the configured
 * one whatever Java parameters are passed. substitutePort lets the base class expand the template
 * first, then rewrites the platform's ZENDENO_HOME value to point at the user-configured install
 * path.
 */
package com.zendeno.integrations.idea.runner

import com.intellij.execution.configurations.JavaParameters
import com.intellij.execution.configurations.RunProfile
import com.intellij.execution.configurations.RunnerSettings
import com.intellij.openapi.options.SettingsEditor
import com.intellij.openapi.project.Project
import com.intellij.openapi.projectRoots.Sdk

class ZendeNoRunner : AbstractProfilerRunner<ZendeNoRunSettings>() {
    override fun canRun(settings: RunnerSettings): Boolean = settings is ZendeNoRunSettings

    override fun createDefaultSettings(): ZendeNoRunSettings = ZendeNoRunSettings()

    override fun createEditor(project: Project): SettingsEditor<ZendeNoRunSettings> = RemoteProfilerEditor()

    override fun validateSettings(settings: ZendeNoRunSettings) {
    }

    override fun getAgentOptions(sdk: Sdk?, project: Project, settings: ZendeNoRunSettings, noQuotes: Boolean): String {
        val jvm = settings.getJvm(sdk, project)
        return getProfilerAgentPath(jvm.platform, jvm.is64Bit, noQuotes)
    }

    override fun getHost(profile: RunProfile): String = profile.hostOf()

    override fun getPort(settings: ZendeNoRunSettings, parameters: JavaParameters?): Int = settings.port

    override fun substitutePort(template: String, settings: ZendeNoRunSettings, javaParameters: JavaParameters, extraOptions: String): String {
        // settings.jvm builds a fresh JvmTarget, so this reflects the platform currently set.
        val platform = settings.jvm.platform
        val installedBinDirPrefix = platform.installedBinDirPrefix
        var path = super.substitutePort(template, settings, javaParameters, extraOptions)
        val oldPath = platform.getEnvironmentVariable("ZENDENO_HOME")
        // With no installed bin prefix the replacement is the configured path alone; otherwise
        // installDirPrefix and the bin prefix are appended to it.
        val newPath = settings.path + (if (installedBinDirPrefix.isEmpty()) "" else platform.installDirPrefix + installedBinDirPrefix)
        // Every occurrence of the platform's ZENDENO_HOME value in the expanded template is
        // replaced by the configured path.
        path = path.replace(oldPath, newPath)
        return path
    }
}
