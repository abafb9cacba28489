// Stands in for IntelliJ's com.intellij.execution.runners.RunContentBuilder: builds a run's tab (its layout and extra console tabs) and shows it in the executor's tool window.
package com.intellij.execution.runners;

import com.intellij.diagnostic.logging.LogConsoleManagerBase;
import com.intellij.execution.ExecutionResult;
import com.intellij.execution.ui.RunContentDescriptor;
import com.intellij.execution.ui.RunContentManager;
import com.intellij.execution.ui.RunnerLayoutUi;
import com.intellij.openapi.wm.ToolWindow;
import com.intellij.openapi.wm.ToolWindowManager;
import com.intellij.ui.content.Content;
import javax.swing.JPanel;

public class RunContentBuilder {
    private final ExecutionResult executionResult;
    private final ExecutionEnvironment environment;
    private final RunnerLayoutUi ui = new RunnerLayoutUi();
    private final LogConsoleManagerBase logConsoleManager;

    public RunContentBuilder(ExecutionResult executionResult, ExecutionEnvironment environment) {
        this.executionResult = executionResult;
        this.environment = environment;
        this.logConsoleManager = new LogConsoleManagerBase(environment.getProject(), ui);
    }

    public ExecutionResult getExecutionResult() { return executionResult; }
    public RunnerLayoutUi getUi() { return ui; }
    public LogConsoleManagerBase getLogConsoleManager() { return logConsoleManager; }

    /** Adds the run as a tab named after the profile to the executor's tool window, replacing the content to reuse. */
    public RunContentDescriptor showRunContent(RunContentDescriptor contentToReuse) {
        String name = environment.getRunProfile().getName();
        // The component is a new empty panel, so neither the console nor the extra tabs show;
        // IntelliJ's builder lays them out with a toolbar.
        RunContentDescriptor descriptor = new RunContentDescriptor(executionResult.getExecutionConsole(),
                executionResult.getProcessHandler(), new JPanel(), name);
        descriptor.setRunnerLayoutUi(ui);
        ToolWindow toolWindow = ToolWindowManager.getInstance(environment.getProject())
                .registerToolWindow(environment.getExecutor().getToolWindowId());
        for (Content content : toolWindow.getContentManager().getContents()) {
            if (contentToReuse != null && content.getUserData(RunContentManager.DESCRIPTOR_KEY) == contentToReuse) {
                toolWindow.getContentManager().removeContent(content, true);
            }
        }
        Content content = toolWindow.getContentManager().getFactory().createContent(descriptor.getComponent(), name, false);
        content.putUserData(RunContentManager.DESCRIPTOR_KEY, descriptor);
        toolWindow.getContentManager().addContent(content);
        toolWindow.getContentManager().setSelectedContent(content);
        return descriptor;
    }
}
