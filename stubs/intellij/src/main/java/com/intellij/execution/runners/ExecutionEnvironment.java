// Stands in for IntelliJ's com.intellij.execution.runners.ExecutionEnvironment: one run of a profile with an executor, its runner settings and the content it may reuse.
package com.intellij.execution.runners;

import com.intellij.execution.ExecutionException;
import com.intellij.execution.Executor;
import com.intellij.execution.configurations.RunProfile;
import com.intellij.execution.configurations.RunProfileState;
import com.intellij.execution.configurations.RunnerSettings;
import com.intellij.execution.ui.RunContentDescriptor;
import com.intellij.openapi.project.Project;

/**
 * Holds no program runner; IntelliJ's class also gives one from getRunner.
 */
public class ExecutionEnvironment {
    private final RunProfile runProfile;
    private final Executor executor;
    private final Project project;
    private final RunnerSettings runnerSettings;
    private RunContentDescriptor contentToReuse;

    public ExecutionEnvironment(RunProfile runProfile, Executor executor, Project project, RunnerSettings runnerSettings) {
        this.runProfile = runProfile;
        this.executor = executor;
        this.project = project;
        this.runnerSettings = runnerSettings;
    }

    public RunProfile getRunProfile() { return runProfile; }
    public Executor getExecutor() { return executor; }
    public Project getProject() { return project; }
    public RunnerSettings getRunnerSettings() { return runnerSettings; }
    public RunContentDescriptor getContentToReuse() { return contentToReuse; }
    public void setContentToReuse(RunContentDescriptor contentToReuse) { this.contentToReuse = contentToReuse; }

    public RunProfileState getState() throws ExecutionException {
        return runProfile.getState(executor, this);
    }
}
