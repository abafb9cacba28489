// Stands in for the Grails plug-in's org.jetbrains.plugins.grails.structure.impl.OldGrailsModuleBasedApplication: a Grails 2 application of a module, with whether its runs and tests fork a JVM.
package org.jetbrains.plugins.grails.structure.impl;

import org.jetbrains.plugins.grails.structure.GrailsApplication;
import org.jetbrains.plugins.grails.util.version.Version;

public class OldGrailsModuleBasedApplication extends GrailsApplication {
    public boolean isRunForked;
    public boolean isTestForked;

    public OldGrailsModuleBasedApplication(Version grailsVersion, boolean isRunForked, boolean isTestForked) {
        super(grailsVersion);
        this.isRunForked = isRunForked;
        this.isTestForked = isTestForked;
    }
}
