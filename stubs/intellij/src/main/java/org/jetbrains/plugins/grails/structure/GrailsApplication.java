// Stands in for the Grails plug-in's org.jetbrains.plugins.grails.structure.GrailsApplication: a Grails application and its version.
package org.jetbrains.plugins.grails.structure;

import org.jetbrains.plugins.grails.util.version.Version;

public class GrailsApplication {
    private final Version grailsVersion;

    public GrailsApplication(Version grailsVersion) {
        this.grailsVersion = grailsVersion;
    }

    public Version getGrailsVersion() {
        return grailsVersion;
    }
}
