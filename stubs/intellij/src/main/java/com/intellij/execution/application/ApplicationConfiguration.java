// Stands in for IntelliJ's com.intellij.execution.application.ApplicationConfiguration: runs a main class of the project with the module's JDK and class path.
package com.intellij.execution.application;

import com.intellij.execution.ExecutionException;
import com.intellij.execution.Executor;
import com.intellij.execution.configurations.JavaCommandLineState;
import com.intellij.execution.configurations.JavaParameters;
import com.intellij.execution.configurations.ModuleRunProfile;
import com.intellij.execution.configurations.RunConfiguration;
import com.intellij.execution.configurations.RunProfileState;
import com.intellij.execution.runners.ExecutionEnvironment;
import com.intellij.openapi.module.ModuleManager;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.projectRoots.JavaSdk;
import com.intellij.openapi.projectRoots.Sdk;
import com.intellij.openapi.roots.ModuleRootManager;
import com.intellij.openapi.roots.OrderEnumerator;
import javax.swing.Icon;

public class ApplicationConfiguration implements RunConfiguration, ModuleRunProfile {
    private final String name;
    private final Project project;
    private String mainClassName;
    private String vmParameters = "";

    public ApplicationConfiguration(String name, Project project) {
        this.name = name;
        this.project = project;
    }

    @Override public String getName() { return name; }
    /**
     * No icon in this stub; IntelliJ shows the icon of the configuration type.
     */
    @Override public Icon getIcon() { return null; }
    @Override public Project getProject() { return project; }
    public String getMainClassName() { return mainClassName; }
    public void setMainClassName(String mainClassName) { this.mainClassName = mainClassName; }
    public String getVMParameters() { return vmParameters; }
    public void setVMParameters(String vmParameters) { this.vmParameters = vmParameters; }

    @Override
    public RunProfileState getState(Executor executor, ExecutionEnvironment environment) {
        return new JavaCommandLineState(environment) {
            @Override
            protected JavaParameters createJavaParameters() throws ExecutionException {
                JavaParameters parameters = new JavaParameters();
                // Always takes the project's first module, unlike IntelliJ, which uses the module
                // chosen on the configuration.
                Sdk sdk = ModuleRootManager.getInstance(ModuleManager.getInstance(project).getModules()[0]).getSdk();
                parameters.setJdk(sdk != null ? sdk : JavaSdk.getInstance().createJdk("java", System.getProperty("java.home"), false));
                OrderEnumerator.orderEntries(project).getPathsList().getPathList().forEach(parameters.getClassPath()::add);
                parameters.getVMParametersList().addParametersString(vmParameters);
                // Only the JDK, class path, VM parameters and main class are set; IntelliJ's state
                // also applies the configuration's program parameters, working directory and
                // environment.
                parameters.setMainClass(mainClassName);
                return parameters;
            }
        };
    }
}
