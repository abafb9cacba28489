/*
 * Adds a profiling agent to a Java run and later builds the request that connects to it.
 * patchVmParameters runs first: it strips some existing VM options, fills an option template from
 * TemplateCache with a port from allocatePort, prepends the result and, unless the arguments
 * already hold a given constant, prepends an agent option and extends the native library path. The
 * port is kept in the settings data, where createProfilingRequest reads it back.
 */
package com.zendeno.integrations.idea.runner;

import com.intellij.execution.configurations.JavaParameters;
import com.intellij.execution.configurations.ParametersList;
import com.intellij.execution.configurations.RunConfiguration;
import com.intellij.execution.configurations.RunnerSettings;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.roots.OrderEnumerator;
import com.intellij.util.PathsList;
import com.zendeno.integrations.common.ConfigUtil;
import com.zendeno.integrations.idea.cache.TemplateCache;
import com.zendeno.integrations.protocol.AbstractProfilingRequest;
import com.zendeno.integrations.protocol.RemoteProfilingRequest;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NonNls;

/**
 * Base class for the profiling runners.
 */
public abstract class AbstractProfilingRunner<T extends BaseRunSettings<?>> implements RunnerExtension<T> {
    public static int activeCount;

    /**
     * Restored by decode at class load; the indexes used below give each entry its role, so
     * reordering the array changes which option is stripped, replaced or prepended.
     */
    private static final String[] STRINGS = {
            decode(""),
            decode(""),
            decode(""),
            decode(""),
            decode(""),
            decode(""),
            decode("")
    };

    /**
     * Reverses the XOR encoding of a string constant.
     */
    private static String decode(String encoded) {
        // Each char is XORed with one of five keys chosen by its index modulo 5, so applying the
        // same step twice returns the input.
        char[] chars = encoded.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 67;
                    break;
                case 1:
                    key = 81;
                    break;
                case 2:
                    key = 121;
                    break;
                case 3:
                    key = 116;
                    break;
                default:
                    key = 79;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }

    @Override
    public void patchVmParameters(JavaParameters javaParameters, RunnerSettings<T> runnerSettings) {
        ParametersList vmParametersList = javaParameters.getVMParametersList();
        String[] parameters = vmParametersList.getArray();
        // getArray gives a copy, so replacing entries during the loop is harmless; a match is
        // replaced by an empty string, not removed.
        for (String parameter : parameters) {
            if (STRINGS[3].equals(parameter) || STRINGS[2].equals(parameter) || parameter.startsWith(STRINGS[4])) {
                vmParametersList.replaceOrAppend(parameter, "");
            }
        }

        Project project = ((RunConfiguration)runnerSettings.getRunProfile()).getProject();
        String template = TemplateCache.getInstance().getVmOptions(this, javaParameters.getJdk(), runnerSettings.getData(), project);
        // With no template nothing is added, yet the options stripped above stay stripped.
        if (template == null) {
            return;
        }

        int port = allocatePort(runnerSettings);
        // Must happen before createProfilingRequest, which reads this port back.
        runnerSettings.getData().setPort(port);
        // replaceFirst treats the search constant as a regular expression and replaces only its
        // first match.
        String options = template.replaceFirst(STRINGS[1], STRINGS[6] + port);
        String arguments = transformArguments(options, runnerSettings.getData());
        List<String> args = new ArrayList<String>();
        ConfigUtil.splitupArguments(args, arguments);
        // Prepending from last to first keeps order: a, b, c end up as a b c ahead of the older
        // parameters.
        for (int i = args.size() - 1; i >= 0; --i) {
            vmParametersList.prepend(args.get(i));
        }

        // The agent option is prepended last, so it lands before every other VM parameter.
        if (!arguments.contains(STRINGS[5])) {
            vmParametersList.prepend(STRINGS[0] + getAgentJarPath(runnerSettings));
            setupNativeLibraryPath(javaParameters, runnerSettings);
        }
    }

    @Override
    public AbstractProfilingRequest createProfilingRequest(Project project, RunnerSettings<T> settings) {
        T data = settings.getData();
        boolean newWindow = data.WINDOW;
        String name = settings.getRunProfile().getName();
        File[] sourceDirs = pathListToFiles(OrderEnumerator.orderEntries(project).getSourcePathsList());
        File[] libraryDirs = pathListToFiles(OrderEnumerator.orderEntries(project).getPathsList());
        // Joins the project location hash and run name with '#', so runs in one project differ
        // only after it.
        String externalKey = project.getLocationHash() + '#' + name;
        String host = getHost(settings);
        int port = data.getPort();
        applyPort(port);
        RemoteProfilingRequest request = new RemoteProfilingRequest(newWindow, name, sourceDirs, libraryDirs,
                externalKey, host, port);
        return request;
    }

    /**
     * Get the host on which the agent of the profiled JVM listens.
     */
    protected abstract String getHost(RunnerSettings<T> settings);

    /**
     * Allocate and return the agent port.
     */
    protected abstract int allocatePort(RunnerSettings<T> settings);

    /**
     * Register the agent port.
     */
    protected abstract void applyPort(int port);

    /**
     * Get the path of the agent jar file.
     */
    @NonNls
    protected String getAgentJarPath(RunnerSettings<T> settings) { return ConfigUtil.getAgentJar();}

    /**
     * Transform JVM arguments. The default implementation does nothing.
     */
    protected String transformArguments(String arguments, T runSettings) {
        return arguments;
    }

    private void setupNativeLibraryPath(JavaParameters params, RunnerSettings<T> settings) {
        // A new map passes the parent environment through, so adding one variable does not drop
        // the others.
        if (params.getEnv() == null) {
            params.setEnv(new HashMap<String, String>());
            params.setPassParentEnvs(true);
        }

        StringBuilder nativePathVariableName = new StringBuilder(ConfigUtil.getNativePathVariableName());
        StringBuilder pathVariableValue = new StringBuilder();
        // The run's own environment is searched before the system one; a match copies its value
        // and exact key spelling.
        if (findEnvKeyIgnoreCase(nativePathVariableName, pathVariableValue, params.getEnv())
                || findEnvKeyIgnoreCase(nativePathVariableName, pathVariableValue, System.getenv())) {
            pathVariableValue.insert(0, File.pathSeparatorChar);
        }
        // The library directory always comes first: an existing /usr/lib on a Unix-like system
        // becomes the directory, a colon, then /usr/lib.
        pathVariableValue.insert(0, ConfigUtil.getLibraryPath(is64BitProcess(params, settings)));
        params.getEnv().put(nativePathVariableName.toString(), pathVariableValue.toString());
    }

    /**
     * True on the first VM argument ConfigUtil judges 64-bit; false when none is.
     */
    protected boolean is64BitProcess(JavaParameters params, RunnerSettings<T> settings) {
        for (String jvmArg : params.getVMParametersList().getArray()) {
            if (ConfigUtil.is64Bit(jvmArg)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Out-parameters: the first case-insensitive match overwrites key and value and returns true;
     * otherwise both stay unchanged.
     */
    private boolean findEnvKeyIgnoreCase(StringBuilder key, StringBuilder value, Map<String, String> env) {
        for (Map.Entry<String, String> entry : env.entrySet()) {
            if (entry.getKey().equalsIgnoreCase(key.toString())) {
                key.replace(0, key.length(), entry.getKey());
                value.replace(0, value.length(), entry.getValue());
                return true;
            }
        }
        return false;
    }

    private File[] pathListToFiles(PathsList paths) {
        List<File> result = new ArrayList<File>();
        for (String path : paths.getPathList()) {
            result.add(new File(path));
        }
        return result.toArray(new File[result.size()]);
    }
}
