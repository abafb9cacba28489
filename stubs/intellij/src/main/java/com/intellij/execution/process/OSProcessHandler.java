// Stands in for IntelliJ's com.intellij.execution.process.OSProcessHandler: handles a started operating-system process.
package com.intellij.execution.process;

import com.intellij.execution.ExecutionException;
import com.intellij.execution.configurations.GeneralCommandLine;

/**
 * Reads no output and notifies no listeners, unlike IntelliJ's handler.
 */
public class OSProcessHandler extends ProcessHandler {
    private final Process process;
    private final String commandLine;

    public OSProcessHandler(GeneralCommandLine commandLine) throws ExecutionException {
        this.process = commandLine.createProcess();
        this.commandLine = commandLine.getCommandLineString();
    }

    public Process getProcess() {
        return process;
    }

    public String getCommandLine() {
        return commandLine;
    }

    @Override
    protected void destroyProcessImpl() {
        process.destroy();
    }

    @Override
    public boolean isProcessTerminated() {
        return super.isProcessTerminated() || !process.isAlive();
    }
}
