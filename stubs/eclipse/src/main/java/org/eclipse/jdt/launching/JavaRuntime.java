// Stands in for JDT's JavaRuntime: the JRE install is the one the host runs on, its VM runner prints the command line where JDT would start the JVM, a configuration's project comes from the workspace's Java model and its class path from its attributes.
package org.eclipse.jdt.launching;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import org.eclipse.core.launcher.Stand;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Status;
import org.eclipse.debug.core.ILaunch;
import org.eclipse.debug.core.ILaunchConfiguration;
import org.eclipse.debug.core.model.IProcess;
import org.eclipse.jdt.core.IClasspathEntry;
import org.eclipse.jdt.core.IJavaProject;
import org.eclipse.jdt.core.JavaCore;

public final class JavaRuntime {
    public static final String JRE_CONTAINER = "org.eclipse.jdt.launching.JRE_CONTAINER";
    private static final File HOME = new File(System.getProperty("java.home"));
    private static final IVMInstallType TYPE = Stand.in(IVMInstallType.class, "Standard VM", (method, args) ->
            method.equals("getDefaultLibraryLocations") ? new LibraryLocation[] {
                new LibraryLocation(Path.fromOSString(new File((File) args[0], "lib/jrt-fs.jar").getPath()), Path.EMPTY, Path.EMPTY)} : Stand.NONE);
    private static final IVMInstall VM = Stand.in(IVMInstall.class, HOME.getName(), (method, args) -> {
        switch (method) {
            case "getName": case "getId": return HOME.getName();
            case "getInstallLocation": return HOME;
            case "getJavaVersion": return System.getProperty("java.version");
            case "getVMInstallType": return TYPE;
            case "getVMRunner": return runner();
            default: return Stand.NONE;
        }
    }, IVMInstall2.class);

    private JavaRuntime() {
    }

    public static IVMInstall getDefaultVMInstall() {
        return VM;
    }

    /**
     * The configuration is ignored and the host's JRE is always returned, where JDT resolves the
     * JRE the configuration or its project names.
     */
    public static IVMInstall computeVMInstall(ILaunchConfiguration configuration) {
        return VM;
    }

    /**
     * True for any host Java above 8 whatever the project, where JDT also requires the configured
     * project to be modular.
     */
    public static boolean isModularConfiguration(ILaunchConfiguration configuration) {
        return compareJavaVersions(computeVMInstall(configuration), "1.8") > 0;
    }

    public static int compareJavaVersions(IVMInstall vm, String version) {
        return Runtime.Version.parse(((IVMInstall2) vm).getJavaVersion()).compareTo(Runtime.Version.parse(version.replace("1.", "")));
    }

    public static IJavaProject getJavaProject(ILaunchConfiguration configuration) throws CoreException {
        String name = configuration.getAttribute(IJavaLaunchConfigurationConstants.ATTR_PROJECT_NAME, (String) null);
        if (name == null || name.trim().isEmpty()) return null;
        IJavaProject project = JavaCore.create(ResourcesPlugin.getWorkspace().getRoot()).getJavaProject(name);
        if (project == null || !project.exists()) {
            throw new CoreException(new Status(IStatus.ERROR, "org.eclipse.jdt.launching", "Launch configuration " + configuration.getName()
                    + " references non-existing project " + name + "."));
        }
        return project;
    }

    /**
     * The configuration's class path: its locations when it names them (where Eclipse keeps entry mementos),
     * else the project's output folder.
     */
    public static IRuntimeClasspathEntry[] computeUnresolvedRuntimeClasspath(ILaunchConfiguration configuration) throws CoreException {
        List<String> locations = new ArrayList<>();
        if (!configuration.getAttribute(IJavaLaunchConfigurationConstants.ATTR_DEFAULT_CLASSPATH, true)) {
            locations.addAll(configuration.getAttribute(IJavaLaunchConfigurationConstants.ATTR_CLASSPATH, Collections.<String>emptyList()));
        } else {
            IJavaProject project = getJavaProject(configuration);
            if (project != null) {
                // Only the output folder is added. JDT's default class path also holds the
                // project's dependencies and its JRE container. The project location minus its
                // last segment, plus the workspace-relative output path, gives the folder on disk.
                // For example, /ws/p with output /p/bin gives /ws/p/bin.
                locations.add(project.getProject().getLocation().removeLastSegments(1).append(project.getOutputLocation()).toOSString());
            }
        }
        return locations.stream().map(JavaRuntime::entry).toArray(IRuntimeClasspathEntry[]::new);
    }

    /**
     * Entries come back unchanged, where JDT expands containers, variables and projects into their
     * archives and folders.
     */
    public static IRuntimeClasspathEntry[] resolveRuntimeClasspath(IRuntimeClasspathEntry[] entries, ILaunchConfiguration configuration) {
        return entries;
    }

    public static boolean isVMInstallReference(IRuntimeClasspathEntry entry) {
        return entry.getType() == IRuntimeClasspathEntry.CONTAINER && JRE_CONTAINER.equals(entry.getPath().segment(0));
    }

    /**
     * Always empty, where JDT collects the native library paths set on the project's class path
     * entries.
     */
    public static String[] computeJavaLibraryPath(IJavaProject project, boolean requiredProjects) {
        return new String[0];
    }

    /**
     * Always empty, where JDT builds the module options (such as the added modules) for a modular
     * launch.
     */
    public static String getModuleCLIOptions(ILaunchConfiguration configuration) {
        return "";
    }

    private static IRuntimeClasspathEntry entry(String location) {
        IClasspathEntry classpathEntry = Stand.in(IClasspathEntry.class, location, (method, args) -> {
            switch (method) {
                case "getEntryKind": return IClasspathEntry.CPE_LIBRARY;
                case "getPath": return Path.fromOSString(location);
                default: return Stand.NONE;
            }
        });
        return Stand.in(IRuntimeClasspathEntry.class, location, (method, args) -> {
            switch (method) {
                case "getType": return IRuntimeClasspathEntry.ARCHIVE;
                case "getClasspathProperty": return IRuntimeClasspathEntry.USER_CLASSES;
                case "getLocation": return location;
                case "getPath": return Path.fromOSString(location);
                case "getClasspathEntry": return classpathEntry;
                default: return Stand.NONE;
            }
        });
    }

    /** Prints the JVM's command line and the environment it differs in; the launch records the command line. */
    private static IVMRunner runner() {
        return Stand.in(IVMRunner.class, "runner", (method, args) -> {
            if (!method.equals("run") && !method.equals("showCommandLine")) return Stand.NONE;
            VMRunnerConfiguration run = (VMRunnerConfiguration) args[0];
            List<String> command = new ArrayList<>();
            command.add(new File(HOME, "bin/java").getPath());
            command.addAll(Arrays.asList(run.getVMArguments()));
            command.add("-classpath");
            command.add(String.join(File.pathSeparator, run.getClassPath()));
            command.add(run.getClassToLaunch());
            command.addAll(Arrays.asList(run.getProgramArguments()));
            String commandLine = String.join(" ", command);
            if (method.equals("showCommandLine")) return commandLine;
            System.out.println("[launch] JVM command line: " + commandLine);
            System.out.println("[launch] working directory: " + run.getWorkingDirectory());
            Map<String, String> host = System.getenv();
            for (String variable : run.getEnvironment() == null ? new String[0] : run.getEnvironment()) {
                int equals = variable.indexOf('=');
                if (!variable.substring(equals + 1).equals(host.get(variable.substring(0, equals)))) {
                    System.out.println("[launch] environment: " + variable);
                }
            }
            ((ILaunch) args[1]).setAttribute(IProcess.ATTR_CMDLINE, commandLine);
            // No process is started or added to the launch, unlike JDT's runner.
            return null;
        });
    }
}
