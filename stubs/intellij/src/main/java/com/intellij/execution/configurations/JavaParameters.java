// Stands in for IntelliJ's com.intellij.execution.configurations.JavaParameters: the JDK, class path, main class, VM and program parameters and environment of a JVM to start.
package com.intellij.execution.configurations;

import com.intellij.execution.ExecutionException;
import com.intellij.openapi.projectRoots.Sdk;
import com.intellij.util.PathsList;
import java.io.File;
import java.util.LinkedHashMap;
import java.util.Map;

public class JavaParameters {
    private final ParametersList vmParametersList = new ParametersList();
    private final ParametersList programParametersList = new ParametersList();
    private final PathsList classPath = new PathsList();
    private final Map<String, String> env = new LinkedHashMap<>();
    private Sdk jdk;
    private String mainClass;
    private String workingDirectory;

    public ParametersList getVMParametersList() { return vmParametersList; }
    public ParametersList getProgramParametersList() { return programParametersList; }
    public PathsList getClassPath() { return classPath; }
    public Map<String, String> getEnv() { return env; }
    public Sdk getJdk() { return jdk; }
    public void setJdk(Sdk jdk) { this.jdk = jdk; }
    public String getMainClass() { return mainClass; }
    public void setMainClass(String mainClass) { this.mainClass = mainClass; }
    public String getWorkingDirectory() { return workingDirectory; }
    public void setWorkingDirectory(String workingDirectory) { this.workingDirectory = workingDirectory; }

    /** The java launcher of the JDK with the VM parameters, class path, main class and program parameters. */
    public GeneralCommandLine toCommandLine() throws ExecutionException {
        if (jdk == null || jdk.getHomePath() == null) {
            throw new ExecutionException("No JDK specified");
        }
        GeneralCommandLine commandLine = new GeneralCommandLine();
        commandLine.setExePath(new File(jdk.getHomePath(), "bin" + File.separator + "java").getAbsolutePath());
        commandLine.addParameters(vmParametersList.getList());
        if (!classPath.getPathList().isEmpty()) {
            commandLine.addParameter("-classpath");
            commandLine.addParameter(classPath.getPathsString());
        }
        // No check that a main class is set, unlike IntelliJ, which fails when neither a main
        // class nor a jar is given.
        commandLine.addParameter(mainClass);
        commandLine.addParameters(programParametersList.getList());
        commandLine.getEnvironment().putAll(env);
        if (workingDirectory != null) {
            commandLine.setWorkDirectory(workingDirectory);
        }
        return commandLine;
    }
}
