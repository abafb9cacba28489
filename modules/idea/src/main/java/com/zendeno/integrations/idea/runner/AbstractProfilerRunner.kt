package com.zendeno.integrations.idea.runner

import com.intellij.execution.configurations.RunProfile
import com.intellij.openapi.options.SettingsEditor
import com.intellij.openapi.project.Project
import com.intellij.openapi.projectRoots.Sdk
import com.zendeno.common.Platform
import com.zendeno.integrations.config.ConfigUtil

/**
 * Runner base that builds the -agentpath VM parameter for the profiling agent
 * from the configured JVM and the debug parameters.
 */
abstract class AbstractProfilerRunner<T : RunnerSettingsBase> : ProfilerRunnerBase<T>() {
    open fun createParamsEditor(project: Project): DebugParametersEditor<T> {
        return DebugParametersEditor()
    }

    public override fun createEditor(project: Project): SettingsEditor<T> {
        return createParamsEditor(project)
    }

    override fun validate(settings: T) {
        // Empty implementation
    }

    override fun getAgentOptions(sdk: Sdk?, project: Project, settings: T, noShortPath: Boolean): String {
        // With no Java home no agent option is built and an empty string is returned.
        val javaHome = settings.getJvm(sdk, project).javaHome ?: return ""
        // The agent directory is the parent of the profiler config directory, not ZENDENO_HOME
        // as in getZendenoAgentPath.
        val zendenoDir = ConfigUtil.getProfilerDir().parentFile.canonicalPath
        val platform = Platform.getCurrentPlatform()
        // Debug parameters follow the agent path and its ${PARAM} placeholder, e.g. "verbose" is
        // appended as ",verbose".
        val zendenoArgs = StringBuilder()
            .append(buildAgentPath(zendenoDir, platform, isSupportedJvm(javaHome, project), noShortPath))
            .append(formatParameters(settings.debugParameters))
        return zendenoArgs.toString()
    }

    override fun getHost(profile: RunProfile): String {
        // Always loopback, so the profiling command connects to a process on this machine.
        return "127.0.0.1"
    }

    private fun isSupportedJvm(jvmPath: String, project: Project): Boolean {
        val jrePropertiesCache = JrePropertiesCache.getInstance()
        val jreProperties = jrePropertiesCache.getJreInfo(jvmPath, project)
        // Only the 64-bit flag is used; it becomes the supported flag that selects the agent's bin
        // directory.
        return jreProperties.isArch64Bit
    }
}
