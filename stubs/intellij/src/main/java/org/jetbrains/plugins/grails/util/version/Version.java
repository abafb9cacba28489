// Stands in for the Grails plug-in's org.jetbrains.plugins.grails.util.version.Version: a Grails version, compared part by part.
package org.jetbrains.plugins.grails.util.version;

public final class Version implements Comparable<Version> {
    public static final Version GRAILS_2_3_5 = new Version(2, 3, 5);
    public static final Version GRAILS_2_3_10 = new Version(2, 3, 10);
    public static final Version GRAILS_3_1_5 = new Version(3, 1, 5);

    private final int major;
    private final int minor;
    private final int bugfix;

    public Version(int major, int minor, int bugfix) {
        this.major = major;
        this.minor = minor;
        this.bugfix = bugfix;
    }

    @Override
    public int compareTo(Version o) {
        if (major != o.major) return Integer.compare(major, o.major);
        if (minor != o.minor) return Integer.compare(minor, o.minor);
        return Integer.compare(bugfix, o.bugfix);
    }

    @Override
    public String toString() {
        return major + "." + minor + "." + bugfix;
    }
}
