/*
 * Prepares profiling for an Eclipse launch configuration and rewrites copies of that configuration
 * so the launched JVM loads the profiling agent. The constructor settles the port and the Java
 * projects used for navigation. For Java launches it also collects the source folders, classpath
 * and JVM home; for plug-in launches it reads only the JVM home. createCommand, run from
 * ProfilingSession.launchProfiling, fixes the agent option string, which configureAgent and
 * configureAgentForBootclasspath read, so it must run before them. The configure methods return an
 * unsaved working copy with the agent's native library directory on the library path and the agent
 * option ahead of the VM arguments.
 */
package com.zendeno.integrations.eclipse.bundle;

import com.zendeno.integrations.util.PlatformUtil;
import com.zendeno.integrations.commands.AbstractProfilingCommand;
import com.zendeno.integrations.commands.RemoteProfilingCommand;
import com.zendeno.integrations.eclipse.EclipsePlugin;
import com.zendeno.integrations.launcher.IdeConnector;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.debug.core.DebugPlugin;
import org.eclipse.debug.core.ILaunchConfiguration;
import org.eclipse.debug.core.ILaunchConfigurationWorkingCopy;
import org.eclipse.debug.core.ILaunchManager;
import org.eclipse.debug.core.model.ILaunchConfigurationDelegate;
import org.eclipse.debug.core.sourcelookup.ISourceContainer;
import org.eclipse.debug.core.sourcelookup.ISourceLookupDirector;
import org.eclipse.debug.core.sourcelookup.containers.DefaultSourceContainer;
import org.eclipse.debug.core.sourcelookup.containers.FolderSourceContainer;
import org.eclipse.jdt.core.IJavaModel;
import org.eclipse.jdt.core.IJavaProject;
import org.eclipse.jdt.core.JavaCore;
import org.eclipse.jdt.internal.launching.JavaSourceLookupDirector;
import org.eclipse.jdt.launching.AbstractJavaLaunchConfigurationDelegate;
import org.eclipse.jdt.launching.IJavaLaunchConfigurationConstants;
import org.eclipse.jdt.launching.IVMInstall;
import org.eclipse.jdt.launching.LibraryLocation;
import org.eclipse.jdt.launching.sourcelookup.containers.JavaProjectSourceContainer;
import org.eclipse.pde.internal.launching.launcher.VMHelper;
import org.eclipse.pde.launching.AbstractPDELaunchConfiguration;

public class LaunchConfigSession extends ProfilingSession {
    private ILaunchConfiguration configuration;
    private int port;
    /**
     * Source folders and classpath entries sent with the command. They are set only for Java
     * launches with a project and otherwise stay null; each may also be empty or null when
     * collection fails.
     */
    private File sourceFiles[];
    private File classpathFiles[];
    /**
     * JVM home of the launch, set from the plug-in launch VM or by getClasspathFiles. When it
     * stays null, getJavaHome uses the running JVM's home instead.
     */
    private String installPath;
    /**
     * Agent option string holding a ${PARAM} placeholder; null until createCommand runs.
     */
    private String agentOptions = null;
    private boolean remote;

    LaunchConfigSession(ILaunchConfigurationDelegate delegate, ILaunchConfiguration configuration, IProject projectList[], int port, boolean remote) throws CoreException {
        this.configuration = configuration;
        this.port = port;
        this.remote = remote;
        // A port of 0 means none was chosen, and a free port is used instead.
        if (this.port == 0)
            this.port = IdeConnector.nextPort();
        // Raw list of IJavaProject: the caller's projects, mapped by name through the workspace
        // Java model.
        List javaProjects = new ArrayList();
        if (projectList != null) {
            IJavaModel javaModel = JavaCore.create(ResourcesPlugin.getWorkspace().getRoot());
            for (int i = 0; i < projectList.length; i++) {
                IProject project = projectList[i];
                IJavaProject javaProject = javaModel.getJavaProject(project.getName());
                if (javaProject != null)
                    javaProjects.add(javaProject);
            }

        }
        if (delegate instanceof AbstractJavaLaunchConfigurationDelegate) {
            AbstractJavaLaunchConfigurationDelegate javaDelegate = (AbstractJavaLaunchConfigurationDelegate) delegate;
            IJavaProject launchProject = javaDelegate.getJavaProject(configuration);
            if (launchProject != null) {
                // For Java launches the delegate's project replaces any projects the caller
                // passed, so navigation searches that project first.
                javaProjects.clear();
                javaProjects.add(launchProject);
                sourceFiles = getSourceFiles();
                classpathFiles = getClasspathFiles(javaDelegate);
            }
        } else
        if (delegate instanceof AbstractPDELaunchConfiguration) {
            // For plug-in launches only the VM location is read, and the source and classpath
            // fields stay null.
            IVMInstall vmInstall = VMHelper.createLauncher(configuration);
            if (vmInstall != null) {
                File installLocation = vmInstall.getInstallLocation();
                if (installLocation != null)
                    installPath = installLocation.getAbsolutePath();
            }
        }
        // The navigator gets an array copy of the list. If the list is empty, navigation relies on
        // the workspace-wide search.
        setNavigator(new JavaNavigator((IJavaProject[]) javaProjects.toArray(new IJavaProject[javaProjects.size()])));
    }

    @Override
    protected AbstractProfilingCommand createCommand(boolean newWindow) {
        // The plug-in may supply agent options for the target JVM home. Null falls back to the
        // default string, whose ${PARAM} is later replaced with the port.
        agentOptions = EclipsePlugin.getDefault().queryProfilingParameters(getJavaHome());
        if (agentOptions == null)
            agentOptions = "-agentlib:jprofilerti=${PARAM}";
        // The configuration name serves as both the title and the project name.
        return new RemoteProfilingCommand(newWindow, configuration.getName(),
                sourceFiles, classpathFiles, configuration.getName(), null,
                port, false, remote);
    }

    private String getJavaHome() {
        // Prefers the launch's JVM home over the running JVM's java.home system property.
        if (installPath != null)
            return installPath;
        else
            return System.getProperty("java.home");
    }

    /**
     * Puts the agent jar at the front of the boot classpath in a launch attribute map, creating
     * the map when it is null. A non-empty explicit boot path gets the jar prepended, e.g. [a.jar]
     * becomes [agent.jar, a.jar]. Otherwise the jar is prepended to the prepend list, which holds
     * just the jar when that list is absent.
     */
    public Map addBootpath(Map attributeMap) {
        if (attributeMap == null)
            attributeMap = new HashMap(1);
        ArrayList bootClassPathList = new ArrayList();
        bootClassPathList.add(getAgentJarPath());
        String bootclasspath[] = (String[])
                attributeMap.get(IJavaLaunchConfigurationConstants.ATTR_BOOTPATH);
        if (bootclasspath != null && bootclasspath.length > 0) {
            bootClassPathList.addAll(Arrays.asList(bootclasspath));
            attributeMap.put(IJavaLaunchConfigurationConstants.ATTR_BOOTPATH, bootClassPathList.toArray(new String[bootClassPathList.size()]));
        } else {
            bootclasspath = (String[])
                    attributeMap.get(IJavaLaunchConfigurationConstants.ATTR_BOOTPATH_PREPEND);
            if (bootclasspath != null)
                bootClassPathList.addAll(Arrays.asList(bootclasspath));
            attributeMap.put(IJavaLaunchConfigurationConstants.ATTR_BOOTPATH_PREPEND, bootClassPathList.toArray(new String[bootClassPathList.size()]));
        }
        return attributeMap;
    }

    public ILaunchConfiguration configureAgent(ILaunchConfiguration configuration) throws CoreException {
        // Attributes are set only on the copy, which is returned without being saved.
        ILaunchConfigurationWorkingCopy workingCopy = configuration.copy("working copy");
        applyEnvironment(configuration, workingCopy);
        applyVmArguments(configuration, workingCopy, false);
        return workingCopy;
    }

    /**
     * Same as configureAgent, but also appends the agent jar to the boot classpath through a
     * quoted VM argument.
     */
    public ILaunchConfiguration configureAgentForBootclasspath(ILaunchConfiguration configuration) throws CoreException {
        ILaunchConfigurationWorkingCopy workingCopy = configuration.copy("working copy");
        applyEnvironment(configuration, workingCopy);
        applyVmArguments(configuration, workingCopy, true);
        return workingCopy;
    }

    /**
     * Sets the launch environment so the platform library path variable includes the agent's
     * native library directory. The value is the launch's own value, then the agent directory,
     * then the native environment's value, joined by the path separator. For example, launch value
     * X and native value Y give X:agentDir:Y on a colon platform; missing parts are left out.
     */
    private void applyEnvironment(ILaunchConfiguration configuration, ILaunchConfigurationWorkingCopy workingCopy) throws CoreException {
        Map environment = configuration.getAttribute(ILaunchManager.ATTR_ENVIRONMENT_VARIABLES, (Map) null);
        Map<String, String> newEnvironment;
        if (environment == null) {
            newEnvironment = new HashMap<>();
        } else {
            newEnvironment = new HashMap<>(environment);
        }
        // Copied before use. If Eclipse reports an empty native environment, the platform
        // utility's environment fills it when available.
        Map nativeEnvironment = new HashMap(DebugPlugin.getDefault().getLaunchManager().getNativeEnvironment());
        if (nativeEnvironment.isEmpty() && PlatformUtil.isEnvironmentAvailable()) {
            nativeEnvironment.putAll(PlatformUtil.getEnvironment());
        }
        String systemPathEnvironmentVariableName = PlatformUtil.getLibraryPathVariableName();
        String systemPathValue = null;
        for (Iterator iter = nativeEnvironment.keySet().iterator(); iter.hasNext(); ) {
            String key = (String) iter.next();
            // By precedence this reads as (case-insensitive platform and equal ignoring case) or
            // exactly equal. So Path matches PATH only on case-insensitive platforms; the first
            // match wins.
            if (PlatformUtil.isCaseInsensitiveEnvironment()
                    && key.equalsIgnoreCase(systemPathEnvironmentVariableName)
                    || key.equals(systemPathEnvironmentVariableName)) {
                systemPathValue = (String) nativeEnvironment.get(key);
                break;
            }
        }
        String systemPathValueString;
        if (systemPathValue == null) {
            systemPathValueString = "";
        } else {
            systemPathValueString = File.pathSeparator + systemPathValue;
        }
        String libraryPath = getAgentLibraryPath() + systemPathValueString;
        // The launch's own value is looked up by exact name only.
        String previousPathValue = newEnvironment.get(systemPathEnvironmentVariableName);
        if (previousPathValue != null) {
            libraryPath = previousPathValue + File.pathSeparator + libraryPath;
        }
        newEnvironment.put(systemPathEnvironmentVariableName, libraryPath);
        workingCopy.setAttribute(ILaunchManager.ATTR_ENVIRONMENT_VARIABLES, newEnvironment);
    }

    /**
     * Agent arguments come first, then the configuration's own VM arguments after a space, then
     * the optional boot classpath append. With options -agentlib:x=${PARAM}, port 8849 and
     * existing -Xmx1g, the result is -agentlib:x=port=8849 -Xmx1g.
     */
    private void applyVmArguments(ILaunchConfiguration configuration, ILaunchConfigurationWorkingCopy workingCopy, boolean bootCP) throws CoreException {
        String vmArguments = configuration.getAttribute(IJavaLaunchConfigurationConstants.ATTR_VM_ARGUMENTS, "");
        if (vmArguments.length() > 0)
            vmArguments = " " + vmArguments;
        vmArguments = getAgentArguments() + vmArguments;
        if (bootCP) {
            vmArguments = vmArguments + " \"-Xbootclasspath/a:" + getAgentJarPath() + "\"";
        }
        workingCopy.setAttribute(IJavaLaunchConfigurationConstants.ATTR_VM_ARGUMENTS, vmArguments);
    }

    private String getAgentLibraryPath() {
        // The agent native library directory under the plug-in's base directory, chosen by
        // PlatformUtil from the library named in agentOptions. It needs createCommand to have set
        // agentOptions.
        return EclipsePlugin.getDefault().getZendeNoBaseDirectory() + File.separator + PlatformUtil.getNativeLibraryPath(PlatformUtil.parseAgentLibrary(agentOptions));
    }

    private String getAgentArguments() {
        // Only the first literal ${PARAM} is replaced; options without it pass through unchanged.
        return agentOptions.replaceFirst("\\$\\{PARAM\\}", "port=" + port);
    }

    private String getAgentJarPath() {
        return EclipsePlugin.getDefault().getZendeNoBaseDirectory() + File.separator + "agent.jar";
    }

    private File[] getSourceFiles() {
        try {
            ArrayList sourcePathList = new ArrayList();
            ISourceLookupDirector director;
            try {
                // A failure in this setup gives an empty array, while a CoreException from reading
                // the containers gives null, so callers can see either.
                director = new JavaSourceLookupDirector();
                // The JDT Java source path computer makes the containers follow the
                // configuration's default source lookup.
                director.setSourcePathComputer(DebugPlugin.getDefault().getLaunchManager().getSourcePathComputer("org.eclipse.jdt.launching.sourceLookup.javaSourcePathComputer"));
                director.initializeDefaults(configuration);
            } catch (Exception e) {
                return new File[0];
            }
            collectSourceFiles(director.getSourceContainers(), sourcePathList);
            return (File[]) sourcePathList.toArray(new File[sourcePathList.size()]);

        } catch (CoreException e) {
        }
        return null;
    }

    /**
     * Recurses into Java project and default containers, which wrap further containers, and
     * records the file-system location of each folder container. Other container kinds, and
     * folders with no location, add nothing.
     */
    private void collectSourceFiles(ISourceContainer[] sourceContainers, ArrayList<File> files) throws CoreException {
        for (int i = 0; i < sourceContainers.length; i++) {
            ISourceContainer sourceContainer = sourceContainers[i];
            if (sourceContainer instanceof JavaProjectSourceContainer || sourceContainer instanceof DefaultSourceContainer) {
                collectSourceFiles(sourceContainer.getSourceContainers(), files);
            }
            if (sourceContainer instanceof FolderSourceContainer) {
                IContainer container = ((FolderSourceContainer) sourceContainer).getContainer();
                if (container != null && container.getLocation() != null) {
                    String sourcePathString = container.getLocation().toOSString();
                    if (sourcePathString != null)
                        files.add(new File(sourcePathString));
                }
            }
        }

    }

    private File[] getClasspathFiles(AbstractJavaLaunchConfigurationDelegate delegate) {
        try {
            // Runtime classpath entries come first, then the JVM's default library locations. For
            // example, 3 classpath entries and 2 libraries give an array of 5, with the libraries
            // at indexes 3 and 4.
            String cpStrings[] = delegate.getClasspath(configuration);
            IVMInstall vmInstall = delegate.getVMInstall(configuration);
            File jdkHome = vmInstall.getInstallLocation();
            // Side effect: records the JVM home, which getJavaHome later prefers.
            if (jdkHome != null)
                installPath = jdkHome.getAbsolutePath();
            LibraryLocation lib[] = vmInstall.getVMInstallType().getDefaultLibraryLocations(jdkHome);
            if (lib == null)
                lib = new LibraryLocation[0];
            File cpFiles[] = new File[cpStrings.length + lib.length];
            for (int i = 0; i < cpStrings.length; i++)
                cpFiles[i] = new File(cpStrings[i]);

            for (int i = 0; i < lib.length; i++)
                cpFiles[cpStrings.length + i] = new File(lib[i].getSystemLibraryPath().toOSString());

            return cpFiles;
        } catch (Exception e) {
            return null;
        }
    }
}
