// Stands in for the Grails plug-in's org.jetbrains.plugins.grails.runner.impl.GrailsCommandLineState: the run state that starts the Grails command JVM.
package org.jetbrains.plugins.grails.runner.impl;

import com.intellij.execution.configurations.JavaCommandLineState;
import com.intellij.execution.runners.ExecutionEnvironment;

public abstract class GrailsCommandLineState extends JavaCommandLineState {
    protected GrailsCommandLineState(ExecutionEnvironment environment) {
        super(environment);
    }
}
