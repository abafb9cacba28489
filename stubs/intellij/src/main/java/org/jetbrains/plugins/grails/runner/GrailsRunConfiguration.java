// Stands in for the Grails plug-in's org.jetbrains.plugins.grails.runner.GrailsRunConfiguration: a run configuration of a Grails application.
package org.jetbrains.plugins.grails.runner;

import com.intellij.execution.configurations.ModuleRunProfile;
import com.intellij.execution.configurations.RunConfiguration;
import org.jetbrains.plugins.grails.structure.GrailsApplication;

public interface GrailsRunConfiguration extends RunConfiguration, ModuleRunProfile {
    GrailsApplication getGrailsApplication();
}
