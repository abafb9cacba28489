// Stands in for IntelliJ's com.intellij.execution.configurations.JavaCommandLineState: a run state that starts a JVM from its Java parameters.
package com.intellij.execution.configurations;

import com.intellij.execution.DefaultExecutionResult;
import com.intellij.execution.ExecutionException;
import com.intellij.execution.ExecutionResult;
import com.intellij.execution.Executor;
import com.intellij.execution.process.OSProcessHandler;
import com.intellij.execution.runners.ExecutionEnvironment;
import com.intellij.execution.runners.ProgramRunner;

public abstract class JavaCommandLineState implements RunProfileState, JavaCommandLine {
    private final ExecutionEnvironment environment;
    private JavaParameters parameters;

    protected JavaCommandLineState(ExecutionEnvironment environment) {
        this.environment = environment;
    }

    public ExecutionEnvironment getEnvironment() {
        return environment;
    }

    protected abstract JavaParameters createJavaParameters() throws ExecutionException;

    /** Created once, so patches made before execute reach the started JVM. */
    @Override
    public JavaParameters getJavaParameters() throws ExecutionException {
        if (parameters == null) {
            parameters = createJavaParameters();
        }
        return parameters;
    }

    @Override
    public ExecutionResult execute(Executor executor, ProgramRunner<?> runner) throws ExecutionException {
        OSProcessHandler handler = new OSProcessHandler(getJavaParameters().toCommandLine());
        // The console is null here, whereas IntelliJ's state builds a console and attaches it to
        // the process.
        return new DefaultExecutionResult(null, handler);
    }
}
