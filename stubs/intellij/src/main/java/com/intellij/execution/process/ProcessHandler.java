// Stands in for IntelliJ's com.intellij.execution.process.ProcessHandler.
package com.intellij.execution.process;

public abstract class ProcessHandler {
    private volatile boolean terminated;

    protected abstract void destroyProcessImpl();

    public void destroyProcess() {
        destroyProcessImpl();
        // Marked terminated at once, unlike IntelliJ, which waits for the exit.
        terminated = true;
    }

    public boolean isProcessTerminated() {
        return terminated;
    }
}
