/*
 * Runs profiling against a remote JVM whose platform, bit width, install path and port all come
 * from RemoteRunnerSettings rather than from the local SDK. The agent path is built for that
 * remote platform. The host is taken from the run profile. Placeholder expansion first lets the
 * base class fill in its values and then swaps the platform's ZENDENO_HOME reference for the
 * configured install path.
 */
package com.zendeno.integrations.idea.runner

import com.intellij.execution.configurations.JavaParameters
import com.intellij.execution.configurations.RunProfile
import com.intellij.execution.configurations.RunnerSettings
import com.intellij.openapi.options.SettingsEditor
import com.intellij.openapi.project.Project
import com.intellij.openapi.projectRoots.Sdk

class RemoteRunner : ProfilerRunnerBase<RemoteRunnerSettings>() {
    /**
     * Only RemoteRunnerSettings pass, so settings created by other runners are never handed to
     * this runner's typed methods.
     */
    override fun accepts(settings: RunnerSettings): Boolean {
        return settings is RemoteRunnerSettings
    }

    override fun createSettings(): ProfilingRunnerSettings {
        return RemoteRunnerSettings()
    }

    override fun createEditor(project: Project): SettingsEditor<RemoteRunnerSettings> {
        return RunConfigurationEditor()
    }

    override fun validate(settings: RemoteRunnerSettings) {
    }

    override fun getAgentOptions(sdk: Sdk?,
                                 project: Project,
                                 settings: RemoteRunnerSettings,
                                 noShortPath: Boolean): String {

        // RemoteRunnerSettings.getJvm ignores sdk and project and builds PlatformJvm from the
        // stored platform and arch64bit, so a missing local SDK does not matter here.
        val jvmInfo = settings.getJvm(sdk, project)
        return getZendenoAgentPath(jvmInfo.platform, jvmInfo.is64Bit, noShortPath)
    }

    override fun getHost(profile: RunProfile): String = profile.getCommonModelHost()

    override fun getPort(settings: RemoteRunnerSettings, parameters: JavaParameters?): Int = settings.port

    override fun replacePortPlaceholder(template: String, settings: RemoteRunnerSettings, javaParameters: JavaParameters): String {
        val sdkPlatform = settings.jvm.platform
        val platformInfix = sdkPlatform.directoryName
        // Base expansion runs first, and the home variable is then replaced in its output.
        val withPortValue = super.replacePortPlaceholder(template, settings, javaParameters)
        val envName = sdkPlatform.getEnvironmentVariable("ZENDENO_HOME")
        // The platform's ZENDENO_HOME reference becomes settings.path, plus separator and
        // directoryName when that name is non-empty. For example, path "/opt/jp", separator "/"
        // and name "x" give "/opt/jp/x".
        return withPortValue.replace(envName, settings.path + (if (platformInfix.isEmpty()) "" else sdkPlatform.getFileSeparator() + platformInfix))
    }
}
