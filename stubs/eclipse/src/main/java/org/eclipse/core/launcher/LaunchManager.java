// Stands in for the debug plug-in's launch manager and its launch configurations: attributes kept in memory, the environment merged with the host's, Java sources looked up in the project's source folders.
package org.eclipse.core.launcher;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import org.eclipse.debug.core.DebugPlugin;
import org.eclipse.debug.core.ILaunchConfiguration;
import org.eclipse.debug.core.ILaunchConfigurationWorkingCopy;
import org.eclipse.debug.core.ILaunchManager;
import org.eclipse.debug.core.sourcelookup.ISourceContainer;
import org.eclipse.debug.core.sourcelookup.ISourceContainerType;
import org.eclipse.debug.core.sourcelookup.ISourcePathComputer;
import org.eclipse.debug.core.sourcelookup.containers.FolderSourceContainer;
import org.eclipse.jdt.launching.IJavaLaunchConfigurationConstants;

public final class LaunchManager extends DebugPlugin {
    public static final String JAVA_APPLICATION = "org.eclipse.jdt.launching.localJavaApplication";
    private final ILaunchManager manager;

    public LaunchManager(Workspace workspace) {
        manager = Stand.in(ILaunchManager.class, "launch manager", (method, args) -> {
            switch (method) {
                case "getNativeEnvironment": case "getNativeEnvironmentCasePreserved": return new HashMap<>(System.getenv());
                case "getEnvironment": return environment((ILaunchConfiguration) args[0]);
                case "getSourcePathComputer": return sourcePathComputer(workspace, (String) args[0]);
                case "getSourceContainerType": return Stand.in(ISourceContainerType.class, (String) args[0],
                        (m, a) -> m.equals("getId") || m.equals("getName") ? args[0] : Stand.NONE);
                default: return Stand.NONE;
            }
        });
    }

    @Override
    public ILaunchManager getLaunchManager() {
        return manager;
    }

    /** A Java application configuration of the project, as the Run/Profile dialog saves it. */
    public static ILaunchConfiguration javaApplication(String name, String project, String mainClass, List<String> classPath, String vmArguments) {
        Map<String, Object> attributes = new LinkedHashMap<>();
        attributes.put(IJavaLaunchConfigurationConstants.ATTR_PROJECT_NAME, project);
        attributes.put(IJavaLaunchConfigurationConstants.ATTR_MAIN_TYPE_NAME, mainClass);
        attributes.put(IJavaLaunchConfigurationConstants.ATTR_DEFAULT_CLASSPATH, false);
        attributes.put(IJavaLaunchConfigurationConstants.ATTR_CLASSPATH, classPath);
        attributes.put(IJavaLaunchConfigurationConstants.ATTR_VM_ARGUMENTS, vmArguments);
        return configuration(name, attributes, null);
    }

    private static ILaunchConfiguration configuration(String name, Map<String, Object> attributes, ILaunchConfiguration original) {
        ILaunchConfiguration[] self = new ILaunchConfiguration[1];
        Stand.Answer answer = (method, args) -> {
            switch (method) {
                case "getName": return name;
                case "getAttribute": return attributes.getOrDefault((String) args[0], args[1]);
                case "getAttributes": return new HashMap<>(attributes);
                case "hasAttribute": return attributes.containsKey((String) args[0]);
                // Every configuration here reports that it exists, even a copy that was never
                // saved; in Eclipse, an unsaved new configuration does not exist.
                case "exists": return true;
                case "isWorkingCopy": return original != null;
                case "getOriginal": return original;
                // A copy made with copy(name) keeps this configuration as its original and reports
                // being a working copy. In Eclipse, such a copy does not refer back to the
                // configuration it came from.
                case "copy": case "getWorkingCopy": return configuration(method.equals("copy") ? (String) args[0] : name, new LinkedHashMap<>(attributes), self[0]);
                case "setAttribute": attributes.put((String) args[0], args[1]); return null;
                case "removeAttribute": return attributes.remove((String) args[0]);
                default: return Stand.NONE;
            }
        };
        self[0] = original == null ? Stand.in(ILaunchConfiguration.class, name, answer)
                : Stand.in(ILaunchConfigurationWorkingCopy.class, name, answer);
        return self[0];
    }

    /** The configuration's variables, added to the host's environment unless it replaces it; null when it sets none. */
    private static String[] environment(ILaunchConfiguration configuration) throws Exception {
        // Values are used as they are stored. Eclipse's launch manager also substitutes string
        // variables in them.
        Map<String, String> variables = configuration.getAttribute(ILaunchManager.ATTR_ENVIRONMENT_VARIABLES, (Map<String, String>) null);
        if (variables == null) return null;
        Map<String, String> environment = new LinkedHashMap<>();
        if (configuration.getAttribute(ILaunchManager.ATTR_APPEND_ENVIRONMENT_VARIABLES, true)) environment.putAll(System.getenv());
        environment.putAll(variables);
        return environment.entrySet().stream().map(e -> e.getKey() + "=" + e.getValue()).toArray(String[]::new);
    }

    /** Java sources are looked up in the project's source folders. */
    private static ISourcePathComputer sourcePathComputer(Workspace workspace, String id) {
        return Stand.in(ISourcePathComputer.class, id, (method, args) -> {
            switch (method) {
                case "getId": return id;
                case "computeSourceContainers":
                    ISourceContainer[] containers = new ISourceContainer[workspace.sourceFolders.size()];
                    for (int i = 0; i < containers.length; i++) {
                        containers[i] = new FolderSourceContainer(workspace.folder(workspace.sourceFolders.get(i)), true);
                    }
                    return containers;
                default: return Stand.NONE;
            }
        });
    }

}
