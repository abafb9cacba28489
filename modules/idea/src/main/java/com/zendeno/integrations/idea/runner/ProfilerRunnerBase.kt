/*
 * Adds the profiling agent option to a Java run's VM parameters and builds the command that
 * connects to the profiled process. patchParameters strips some VM options and asks the subclass
 * for the agent option text. It then replaces the text's ${PARAM} placeholder with a port from
 * getPort and prepends the resulting arguments. createProfilingCommand calls getPort again with
 * the same settings, so the agent and the command use the same port only if getPort returns the
 * same value both times. Subclasses supply the agent options, port, host, editor, validation and
 * settings type.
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
import com.zendeno.integrations.idea.ZendeNoSettingsProvider
import com.zendeno.integrations.util.NativeWindows
import java.io.File

abstract class ProfilerRunnerBase<T : ProfilingRunnerSettings> {
    fun patchParameters(
        project: Project,
        javaParameters: JavaParameters,
        settings: RunnerSettings,
        noShortPath: Boolean
    ) = patchParameters(project, javaParameters, castSettings(settings), noShortPath)

    protected abstract fun getAgentOptions(sdk: Sdk?, project: Project, settings: T, noShortPath: Boolean): String

    /**
     * The cast is unchecked: at run time it only checks the erased bound ProfilingRunnerSettings,
     * so a settings object of another subtype passes here and fails only where subclass code uses
     * it.
     */
    private fun castSettings(settings: RunnerSettings?): T = settings as T

    protected abstract fun getPort(settings: T, javaParameters: JavaParameters?): Int

    fun patchParameters(
        project: Project,
        javaParameters: JavaParameters,
        settings: T,
        noShortPath: Boolean
    ) {
        // Clean up potentially conflicting options
        val vm = javaParameters.vmParametersList
        // Gathers -classic, -Xmixed and every -Xshare: option; each one is then passed to
        // replaceOrAppend with an empty value.
        val nonServerOptions =
            vm.array.filter { it == "-classic" || it == "-Xmixed" || it.startsWith("-Xshare:") }
        nonServerOptions.forEach { vm.replaceOrAppend(it, "") }
        val jdk = javaParameters.jdk
        val jvm = settings.getJvm(jdk, project)
        // If the JVM is not available, no agent option is added and the run proceeds unchanged
        // apart from the stripped options.
        if (jvm.isAvailable) {
            val agentOptions = getAgentOptions(jdk, project, settings, noShortPath)
            // This is the first of the two getPort calls for a run; the second is in
            // createProfilingCommand.
            val agentOptionsWithPort = replacePortPlaceholder(agentOptions, settings, javaParameters)
            val agentArguments = arrayListOf<String>()
            ConfigUtil.splitArguments(agentArguments, agentOptionsWithPort)
            // Prepending one argument at a time would reverse their order, so the list is reversed
            // first: [a, b] becomes [b, a], and prepending b then a leaves a, b at the front.
            agentArguments.reverse()
            for (arg in agentArguments)
                vm.prepend(arg)
        }
    }

    fun validateSettings(settings: RunnerSettings) = validate(castSettings(settings))

    protected abstract fun validate(settings: T)
    abstract fun accepts(settings: RunnerSettings): Boolean
    abstract fun createSettings(): ProfilingRunnerSettings
    abstract fun createEditor(project: Project): SettingsEditor<T>
    protected abstract fun getHost(profile: RunProfile): String?

    fun createProfilingCommand(
        project: Project,
        profile: RunProfile,
        settings: ProfilingRunnerSettings,
        line: JavaCommandLine?,
        parameters: JavaParameters?
    ): AbstractProfilingCommand {
        val name = profile.name
        val rootModel = OrderEnumerator.orderEntries(project)
        val openNewWindow = ZendeNoSettingsProvider.getInstance().state.openNewWindow

        val fileArray = toFileArray(rootModel.getSourcePathsList())

        // The port comes from getPort with the same settings; for ZendeNoRunner, PortCache
        // returns the port already used in the agent option. The last argument marks test
        // framework run states.
        return RemoteProfilingCommand(
            openNewWindow,
            name,
            fileArray,
            toFileArray(rootModel.getPathsList()),
            settings.profilingSettingsScope.resolveSettings(project, name),
            getHost(profile),
            getPort(castSettings(settings), parameters),
            settings.skipSessionStartup,
            line is JavaTestFrameworkRunnableState<*>
        )
    }

    protected fun getZendenoAgentPath(platform: Platform, supported: Boolean, noShortPath: Boolean): String {
        // Uses the ZENDENO_HOME environment variable as the install directory, unlike
        // getAgentOptions.
        val zendenoDir = platform.getEnvironmentVariable("ZENDENO_HOME")
        return buildAgentPath(zendenoDir, platform, supported, noShortPath)
    }

    // Paths with spaces are converted to short paths on Windows unless disabled
    private fun quotePath(noShortPath: Boolean, path: String) = when {
        !noShortPath && ConfigUtil.isWindows() && path.contains(' ') -> NativeWindows.getShortPath(path)
        else -> path
    }

    protected fun buildAgentPath(zendenoDir: String, platform: Platform, supported: Boolean, noShortPath: Boolean): String {
        val agentPath = buildString {
            // Only the directory part goes through quotePath; the separator and the jprofilerti
            // library file name are added after it.
            append(quotePath(noShortPath, zendenoDir + platform.getFileSeparator() + "bin" + platform.getFileSeparator() + platform.getBinDirectory(supported)))
            append(platform.getFileSeparator())
            append(platform.getLibraryName("jprofilerti"))
        }
        // The whole option is quoted, and the literal ${PARAM} is left for replacePortPlaceholder,
        // which turns it into port=8849 when the port is 8849.
        return "\"-agentpath:$agentPath=\${PARAM}\""
    }

    open protected fun replacePortPlaceholder(template: String, settings: T, javaParameters: JavaParameters): String {
        val port = getPort(settings, javaParameters)
        // Only the first ${PARAM} is replaced; a template without one is returned unchanged.
        return "\\$\\{PARAM\\}".toRegex().replaceFirst(template, "port=${port}")
    }

    /**
     * Keeps the PathsList order, making one File per path entry.
     */
    private fun toFileArray(list: PathsList) =
        list.pathList
            .map(::File)
            .toTypedArray()
}
