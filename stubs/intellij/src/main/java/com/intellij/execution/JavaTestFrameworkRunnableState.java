// Stands in for IntelliJ's com.intellij.execution.JavaTestFrameworkRunnableState: the state of a test framework run.
package com.intellij.execution;

import com.intellij.execution.configurations.JavaCommandLineState;
import com.intellij.execution.runners.ExecutionEnvironment;

public abstract class JavaTestFrameworkRunnableState<T> extends JavaCommandLineState {
    protected JavaTestFrameworkRunnableState(ExecutionEnvironment environment) {
        super(environment);
    }
}
