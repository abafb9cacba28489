// Stands in for IntelliJ's com.intellij.execution.configurations.GeneralCommandLine: an executable with its parameters, environment and working directory, started as a process.
package com.intellij.execution.configurations;

import com.intellij.execution.ExecutionException;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class GeneralCommandLine {
    public enum ParentEnvironmentType { NONE, SYSTEM, CONSOLE }

    private String exePath;
    private final List<String> parameters = new ArrayList<>();
    private final Map<String, String> environment = new LinkedHashMap<>();
    private ParentEnvironmentType parentEnvironmentType = ParentEnvironmentType.CONSOLE;
    private File workDirectory;

    public GeneralCommandLine withParentEnvironmentType(ParentEnvironmentType type) {
        parentEnvironmentType = type;
        return this;
    }

    public String getExePath() { return exePath; }
    public void setExePath(String exePath) { this.exePath = exePath; }
    public Map<String, String> getEnvironment() { return environment; }
    public void setWorkDirectory(String path) { workDirectory = new File(path); }

    public void addParameter(String parameter) {
        parameters.add(parameter);
    }

    public void addParameters(List<String> parameters) {
        this.parameters.addAll(parameters);
    }

    public List<String> getParametersList() {
        return new ArrayList<>(parameters);
    }

    public String getCommandLineString() {
        // Parameters are joined without quoting, unlike IntelliJ, which quotes those that contain
        // spaces.
        return String.join(" ", getCommand());
    }

    private List<String> getCommand() {
        List<String> command = new ArrayList<>();
        command.add(exePath);
        command.addAll(parameters);
        return command;
    }

    public Process createProcess() throws ExecutionException {
        ProcessBuilder builder = new ProcessBuilder(getCommand());
        // Only NONE changes anything here; SYSTEM and CONSOLE both keep this JVM's environment,
        // while IntelliJ's CONSOLE can also load the login shell's variables on macOS.
        if (parentEnvironmentType == ParentEnvironmentType.NONE) {
            builder.environment().clear();
        }
        builder.environment().putAll(environment);
        if (workDirectory != null) {
            builder.directory(workDirectory);
        }
        try {
            return builder.start();
        } catch (IOException e) {
            throw new ExecutionException(e);
        }
    }
}
