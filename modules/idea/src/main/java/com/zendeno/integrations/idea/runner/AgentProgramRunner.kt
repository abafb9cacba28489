package com.zendeno.integrations.idea.runner

import com.intellij.execution.configurations.JavaParameters
import com.intellij.execution.configurations.RunnerSettings

/**
 * Runner for SDK-based run configurations, using SdkRunnerSettings.
 */
class AgentProgramRunner : AbstractProfilerRunner<SdkRunnerSettings>() {
    /**
     * Returns `true` if the runner can be used with this type of
     * run configuration settings.
     *
     * @param settings the settings for the currently executed run configuration.
     * @return true if the runner can be used, false otherwise.
     */
    override fun accepts(settings: RunnerSettings) = settings is SdkRunnerSettings

    /**
     * Creates the settings object for this runner.
     *
     * @return the settings object for this runner.
     */
    override fun createSettings(): SdkRunnerSettings = SdkRunnerSettings()

    /**
     * Returns the port that PortCache holds for these parameters; parameters may be null and is
     * passed on as is.
     */
    override fun getPort(settings: SdkRunnerSettings, parameters: JavaParameters?): Int {
        return PortCache.getPort(parameters)
    }
}
