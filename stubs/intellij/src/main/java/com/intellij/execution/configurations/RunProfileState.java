// Stands in for IntelliJ's com.intellij.execution.configurations.RunProfileState: a prepared run that starts its process.
package com.intellij.execution.configurations;

import com.intellij.execution.ExecutionException;
import com.intellij.execution.ExecutionResult;
import com.intellij.execution.Executor;
import com.intellij.execution.runners.ProgramRunner;

public interface RunProfileState {
    ExecutionResult execute(Executor executor, ProgramRunner<?> runner) throws ExecutionException;
}
