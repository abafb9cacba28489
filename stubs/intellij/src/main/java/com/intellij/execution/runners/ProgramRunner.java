// Stands in for IntelliJ's com.intellij.execution.runners.ProgramRunner: runs a profile for an executor; the runners come from the plug-ins.
package com.intellij.execution.runners;

import com.intellij.execution.ExecutionException;
import com.intellij.execution.Executor;
import com.intellij.execution.configurations.ConfigurationInfoProvider;
import com.intellij.execution.configurations.ConfigurationPerRunnerSettings;
import com.intellij.execution.configurations.RunConfiguration;
import com.intellij.execution.configurations.RunProfile;
import com.intellij.execution.configurations.RunnerSettings;
import com.intellij.execution.configurations.RuntimeConfigurationException;
import com.intellij.idea.PluginExtension;
import com.intellij.openapi.options.SettingsEditor;

public interface ProgramRunner<Settings extends RunnerSettings> {
    /** The first runner the plug-ins register that can run the profile with the executor. */
    static ProgramRunner<?> getRunner(String executorId, RunProfile profile) {
        for (ProgramRunner<?> runner : PluginExtension.instances("com.intellij.programRunner", ProgramRunner.class)) {
            if (runner.canRun(executorId, profile)) {
                return runner;
            }
        }
        return null;
    }

    String getRunnerId();

    boolean canRun(String executorId, RunProfile profile);

    default Settings createConfigurationData(ConfigurationInfoProvider settingsProvider) {
        return null;
    }

    default void checkConfiguration(RunnerSettings settings, ConfigurationPerRunnerSettings configurationPerRunnerSettings)
            throws RuntimeConfigurationException {
    }

    default SettingsEditor<Settings> getSettingsEditor(Executor executor, RunConfiguration configuration) {
        return null;
    }

    void execute(ExecutionEnvironment environment) throws ExecutionException;
}
