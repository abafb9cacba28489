// Stands in for IntelliJ's com.intellij.execution.configurations.JavaCommandLine: a state that runs a JVM.
package com.intellij.execution.configurations;

import com.intellij.execution.ExecutionException;

public interface JavaCommandLine {
    JavaParameters getJavaParameters() throws ExecutionException;
}
