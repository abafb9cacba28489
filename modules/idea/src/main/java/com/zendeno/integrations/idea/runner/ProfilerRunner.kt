/*
 * Runs configurations with the ZendeNo executor by handing each run profile to one of three
 * strategies chosen in strategyFor. execute saves documents, checks the licence, lets the strategy
 * add the agent to the JVM parameters of Java command-line states, runs the state, then wraps the
 * result in a RunnerSession that SessionManager registers before the run content is shown.
 * Settings and their editor come from the strategy for the configuration, while checkConfiguration
 * picks the strategy by the settings instead.
 */
package com.zendeno.integrations.idea.runner

import com.intellij.execution.ExecutionException
import com.intellij.execution.Executor
import com.intellij.execution.configurations.ConfigurationInfoProvider
import com.intellij.execution.configurations.ConfigurationPerRunnerSettings
import com.intellij.execution.configurations.JavaCommandLine
import com.intellij.execution.configurations.JavaParameters
import com.intellij.execution.configurations.ModuleRunProfile
import com.intellij.execution.configurations.RunConfiguration
import com.intellij.execution.configurations.RunProfile
import com.intellij.execution.configurations.RunnerSettings
import com.intellij.execution.remote.RemoteConfiguration
import com.intellij.execution.runners.ExecutionEnvironment
import com.intellij.execution.runners.ProgramRunner
import com.intellij.execution.runners.RunContentBuilder
import com.intellij.openapi.fileEditor.*
import com.intellij.openapi.options.SettingsEditor
import com.zendeno.annotations.ZendeNoInternal
import com.zendeno.integrations.idea.SessionManager
import com.zendeno.integrations.idea.util.LicenseChecker

/**
 * Binds the ZendeNo executor to the strategies: remote application servers, local application
 * servers (server JVM) and everything else (the SDK's JVM).
 */
@ZendeNoInternal
class ProfilerRunner : ProgramRunner<RunnerSettings> {
    private val sdkRunner = AgentProgramRunner()
    private val serverRunner = ZendeNoRunner()
    private val remoteRunner = RemoteRunner()

    override fun getRunnerId() = ProfilerExecutor.ID

    /**
     * Remote configurations are refused even though they are module run profiles.
     */
    override fun canRun(executorId: String, profile: RunProfile) =
        executorId == ProfilerExecutor.ID && profile is ModuleRunProfile && profile !is RemoteConfiguration

    override fun createConfigurationData(settingsProvider: ConfigurationInfoProvider): RunnerSettings =
        strategyFor(settingsProvider.configuration).createSettings()

    @Suppress("UNCHECKED_CAST")
    override fun getSettingsEditor(executor: Executor, configuration: RunConfiguration) =
        strategyFor(configuration).createEditor(configuration.project) as SettingsEditor<RunnerSettings>

    override fun checkConfiguration(settings: RunnerSettings, configurationPerRunnerSettings: ConfigurationPerRunnerSettings?) {
        // Tried in the order remote, server, SDK; first throws NoSuchElementException when no
        // strategy accepts the settings.
        listOf(remoteRunner, serverRunner, sdkRunner).first { it.accepts(settings) }.validateSettings(settings)
    }

    override fun execute(environment: ExecutionEnvironment) {
        val project = environment.project
        val profile = environment.runProfile
        val settings = environment.runnerSettings as ProfilingRunnerSettings
        val strategy = strategyFor(profile)
        // Without a state nothing is saved or run.
        val state = environment.state ?: return
        FileDocumentManager.getInstance().saveAllDocuments()
        if (!LicenseChecker.isLicensed()) {
            // When unlicensed, the run stops with an empty-message ExecutionException before
            // anything is started.
            throw ExecutionException("")
        }
        // Other states are run unpatched, and the profiling command then gets null for both the
        // command line and its parameters.
        val commandLine = state as? JavaCommandLine
        if (commandLine != null) {
            if (profile.isGrailsRunConfiguration() && state.isGrailsCommandState()) {
                // A forked Grails JVM gets the agent through its fork options.
                val agentParameters = JavaParameters()
                // A separate JavaParameters with the same JDK collects only the agent's VM
                // options, which are then passed to the fork options.
                agentParameters.jdk = commandLine.javaParameters.jdk
                strategy.patchParameters(project, agentParameters, settings, false)
                profile.applyForkOptions(commandLine, agentParameters.vmParametersList)
            } else {
                strategy.patchParameters(project, commandLine.javaParameters, settings, false)
            }
        }
        // A null result ends the run with no session and no content.
        val result = state.execute(environment.executor, this) ?: return
        val contentBuilder = RunContentBuilder(result, environment)
        val session = RunnerSession(project, result.processHandler, contentBuilder.logConsoleManager, contentBuilder.ui)
        val command = strategy.createProfilingCommand(project, profile, settings, commandLine, commandLine?.javaParameters)
        // The session starts only when registration succeeds; the run content is shown either way.
        if (SessionManager.getInstance().registerSession(command, session)) {
            session.start()
        }
        contentBuilder.showRunContent(environment.contentToReuse)
    }

    private fun strategyFor(profile: RunProfile): ProfilerRunnerBase<*> = when {
        // Remote is tested before local, so a profile answering both goes to remoteRunner.
        profile.isRemoteCommonModel() -> remoteRunner
        profile.isLocalCommonModel() -> serverRunner
        else -> sdkRunner
    }
}
