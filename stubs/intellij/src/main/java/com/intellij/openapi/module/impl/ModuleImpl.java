// Stands in for IntelliJ's com.intellij.openapi.module.impl.ModuleImpl.
package com.intellij.openapi.module.impl;

import com.intellij.mock.MockComponentManager;
import com.intellij.openapi.module.Module;
import com.intellij.openapi.project.Project;
import com.intellij.psi.search.GlobalSearchScope;

/** A module of an opened project; its scopes are the project's, as the project is one module. */
public class ModuleImpl extends MockComponentManager implements Module {
    private final String name;
    private final Project project;

    public ModuleImpl(String name, Project project) {
        super(null, project);
        this.name = name;
        this.project = project;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public GlobalSearchScope getModuleScope() {
        return GlobalSearchScope.projectScope(project);
    }

    @Override
    public GlobalSearchScope getModuleWithLibrariesScope() {
        return GlobalSearchScope.allScope(project);
    }

    @Override
    public GlobalSearchScope getModuleWithDependenciesScope() {
        return GlobalSearchScope.projectScope(project);
    }

    /**
     * includeTests changes nothing here, as in getModuleRuntimeScope.
     */
    @Override
    public GlobalSearchScope getModuleWithDependenciesAndLibrariesScope(boolean includeTests) {
        return GlobalSearchScope.allScope(project);
    }

    @Override
    public GlobalSearchScope getModuleWithDependentsScope() {
        // Dependents are not looked up; the one module's project scope stands for them.
        return GlobalSearchScope.projectScope(project);
    }

    @Override
    public GlobalSearchScope getModuleTestsWithDependentsScope() {
        return GlobalSearchScope.projectScope(project);
    }

    @Override
    public GlobalSearchScope getModuleRuntimeScope(boolean includeTests) {
        return GlobalSearchScope.allScope(project);
    }
}
