// Stands in for IntelliJ's com.intellij.openapi.module.ModuleManager.
package com.intellij.openapi.module;

import com.intellij.openapi.module.impl.ModuleImpl;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Key;

/** The modules of a project: a project folder opened as a project is one module named after the project. */
public class ModuleManager {
    private static final Key<ModuleManager> KEY = Key.create("ModuleManager");
    private final Module[] modules;

    private ModuleManager(Project project) {
        modules = new Module[]{new ModuleImpl(project.getName(), project)};
    }

    public static synchronized ModuleManager getInstance(Project project) {
        ModuleManager manager = project.getUserData(KEY);
        if (manager == null) {
            manager = new ModuleManager(project);
            project.putUserData(KEY, manager);
        }
        return manager;
    }

    public Module[] getModules() {
        return modules.clone();
    }

    public Module[] getSortedModules() {
        return getModules();
    }
}
