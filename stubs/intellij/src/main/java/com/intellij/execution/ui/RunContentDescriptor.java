// Stands in for IntelliJ's com.intellij.execution.ui.RunContentDescriptor.
package com.intellij.execution.ui;

import com.intellij.execution.process.ProcessHandler;
import javax.swing.JComponent;

public class RunContentDescriptor {
    private final ExecutionConsole executionConsole;
    private final ProcessHandler processHandler;
    private final JComponent component;
    private final String displayName;
    private RunnerLayoutUi runnerLayoutUi;

    public RunContentDescriptor(ExecutionConsole executionConsole, ProcessHandler processHandler, JComponent component, String displayName) {
        this.executionConsole = executionConsole;
        this.processHandler = processHandler;
        this.component = component;
        this.displayName = displayName;
    }

    public ExecutionConsole getExecutionConsole() { return executionConsole; }
    public ProcessHandler getProcessHandler() { return processHandler; }
    public JComponent getComponent() { return component; }
    public String getDisplayName() { return displayName; }
    public RunnerLayoutUi getRunnerLayoutUi() { return runnerLayoutUi; }
    public void setRunnerLayoutUi(RunnerLayoutUi runnerLayoutUi) { this.runnerLayoutUi = runnerLayoutUi; }

    public boolean isContentReuseProhibited() {
        // Fixed at false here; IntelliJ returns a flag that can be set on the descriptor.
        return false;
    }
}
