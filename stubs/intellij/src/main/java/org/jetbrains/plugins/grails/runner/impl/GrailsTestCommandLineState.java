// Stands in for the Grails plug-in's org.jetbrains.plugins.grails.runner.impl.GrailsTestCommandLineState: the run state of Grails tests.
package org.jetbrains.plugins.grails.runner.impl;

import com.intellij.execution.runners.ExecutionEnvironment;

public abstract class GrailsTestCommandLineState extends GrailsCommandLineState {
    protected GrailsTestCommandLineState(ExecutionEnvironment environment) {
        super(environment);
    }
}
