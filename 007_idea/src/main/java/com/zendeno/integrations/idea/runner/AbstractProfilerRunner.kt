/*
 * Turns runner settings into JVM launch options and a profiling command for an IDE run.
 * applyAgentParameters casts the generic settings to the subclass type T and removes a few VM
 * flags. When the settings report a supported JVM, it then prepends an agent option whose ${PARAM}
 * placeholder is filled with the port and extra options. Subclasses supply the option template,
 * host, port and validation, and build the template with buildAgentPath. createCommand separately
 * packs the project's paths, scope, host and port into a RemoteProfilingCommand.
 */
package com.zendeno.integrations.idea.runner

import com.intellij.execution.JavaTestFrameworkRunnableState
import com.intellij.execution.configurations.JavaCommandLine
import com.intellij.execution.configurations.JavaParameters
import com.intellij.execution.configurations.RunProfile
import com.intellij.execution.configurations.RunnerSettings
import com.intellij.openapi.options.SettingsEditor
import com.intellij.openapi.project.Project
import com.intellij.openapi.projectRoots.Sdk
import com.intellij.openapi.roots.OrderEnumerator
import com.intellij.util.PathsList
import com.zendeno.common.Platform
import com.zendeno.integrations.commands.AbstractProfilingCommand
import com.zendeno.integrations.commands.RemoteProfilingCommand
import com.zendeno.integrations.config.ConfigUtil
import com.zendeno.integrations.util.PathQuoter
import java.io.File

abstract class AbstractProfilerRunner<T : ZendeNoRunnerSettings> {
    abstract fun createDefaultSettings(): ZendeNoRunnerSettings

    abstract fun createEditor(project: Project): SettingsEditor<T>

    abstract fun canRun(settings: RunnerSettings): Boolean

    protected abstract fun getAgentOptions(sdk: Sdk?, project: Project, settings: T, noQuotes: Boolean): String

    protected abstract fun getHost(profile: RunProfile): String

    protected abstract fun getPort(settings: T, javaParameters: JavaParameters?): Int

    protected abstract fun validateSettings(settings: T)

    fun applyAgentParameters(project: Project, javaParameters: JavaParameters, settings: RunnerSettings, noQuotes: Boolean) {
        val profilerSettings = settings.castSettings()
        updateVmParameters(project, javaParameters, profilerSettings, noQuotes)
    }

    private fun updateVmParameters(project: Project, javaParameters: JavaParameters, settings: T, noQuotes: Boolean) {
        val vmParameters = javaParameters.vmParametersList

        // The matching flags are collected first, then each one is replaced with an empty string,
        // so -classic, -Xmixed and every -Xshare: variant are removed from the VM options.
        for (vmParameter in vmParameters.array.filter { vmParm -> ("-classic" == vmParm || "-Xmixed" == vmParm || vmParm.startsWith("-Xshare:")) }) {
            vmParameters.replaceOrAppend(vmParameter, "")
        }

        val sdk = javaParameters.jdk
        val jvmSettings = settings.getJvm(sdk, project)
        if (jvmSettings.supported) {
            val agentParameters = substitutePort(getAgentOptions(sdk, project, settings, noQuotes), settings, javaParameters, getExtraOptions(settings))
            val list = ArrayList<String>()
            ConfigUtil.addArguments(list, agentParameters)
            // Prepending in reverse keeps the parsed order at the front: for arguments [a, b], b
            // is prepended first and a second, giving a, b, followed by the existing options.
            list.reversed()
                    .forEach { vmParameters.prepend(it) }
        }
    }

    protected open fun getExtraOptions(settings: T): String {
        return ""
    }

    fun validate(settings: RunnerSettings) {
        validateSettings(settings.castSettings())
    }

    fun createCommand(project: Project, profile: RunProfile, settings: ZendeNoRunnerSettings, cmdLine: JavaCommandLine?, javaParameters: JavaParameters?): AbstractProfilingCommand {
        val name = profile.name
        val rootModel = OrderEnumerator.orderEntries(project)
        val profilerSettings = com.zendeno.integrations.idea.ProfilerSettings.getInstance()
        // Host and port come from the subclass, and the paths become File arrays. The last
        // argument is true only when the command line is a JavaTestFrameworkRunnableState.
        return RemoteProfilingCommand(profilerSettings.openNewWindow, name, rootModel.sourcePathsList.toFiles(), rootModel.pathsList.toFiles(), settings.profilingSettingsScope.createScope(project, name), getHost(profile), getPort(settings.castSettings(), javaParameters), settings.skipSessionStartup, cmdLine is JavaTestFrameworkRunnableState)
    }

    protected fun getProfilerAgentPath(platform: Platform, isJvm64bit: Boolean, noQuotes: Boolean): String {
        // The install location is read from ZENDENO_HOME on the given platform.
        val agentInstallationPath = platform.getEnvironmentVariable("ZENDENO_HOME")
        return buildAgentPath(agentInstallationPath, platform, isJvm64bit, noQuotes)
    }

    private fun quotePathIfNeeded(noQuotes: Boolean, path: String): String {
        return if (!noQuotes && ConfigUtil.isWindows() && ' ' in path) PathQuoter.quote(path) else path
    }

    private fun PathsList.toFiles() = pathList.map(::File).toTypedArray()

    @Suppress("UNCHECKED_CAST")
    private fun RunnerSettings.castSettings(): T {
        return this as T
    }

    protected fun buildAgentPath(zendenoDir: String, platform: Platform, is64bit: Boolean, noQuotes: Boolean): String {
        // Only the directory part up to the binary folder is quoted, and only when quoting is
        // allowed, the OS is Windows and the path has a space. The result keeps a literal ${PARAM}
        // for substitutePort.
        val path = quotePathIfNeeded(noQuotes, "$zendenoDir${platform.separator}bin${platform.separator}${platform.getBinaryName(is64bit)}") + "${platform.separator}${platform.getLibraryName("jprofilerti")}"
        return "\"-agentpath:$path=\${PARAM}\""
    }

    protected open fun substitutePort(template: String, settings: T, javaParameters: JavaParameters, extraOptions: String): String {
        val port = getPort(settings, javaParameters)
        // Only the first ${PARAM} is replaced; with port 8849 and extra options ",a=b" it becomes
        // "port=8849,a=b".
        return Regex("\\$\\{PARAM}").replaceFirst(template, "port=${port}${extraOptions}")
    }

}
