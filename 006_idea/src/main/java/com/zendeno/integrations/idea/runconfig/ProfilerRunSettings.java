/*
 * Holds the JVM home chosen for a profiler run and turns it into a JvmConfig, falling back to the
 * SDK of the first project module that has one when no path is set. The fallback is written back
 * into JVM, so later calls reuse it.
 */
package com.zendeno.integrations.idea.runconfig;

import com.intellij.ide.DataManager;
import com.intellij.openapi.actionSystem.DataContext;
import com.intellij.openapi.actionSystem.PlatformDataKeys;
import com.intellij.openapi.module.Module;
import com.intellij.openapi.module.ModuleManager;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.projectRoots.Sdk;
import com.intellij.openapi.roots.ModuleRootManager;
import com.zendeno.integrations.idea.runner.BaseRunSettings;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

class ProfilerRunSettings extends BaseRunSettings<JvmConfig> {
    public String JVM;

    @Override
    @NotNull
    public JvmConfig createJvmConfig(Sdk projectJdk) {
        // projectJdk is not consulted; a null or empty JVM is replaced by findJavaHome, which may
        // itself return null.
        if (JVM == null || JVM.length() == 0) {
            JVM = findJavaHome();
        }
        return new JvmConfig(JVM);
    }

    @Nullable
    private String findJavaHome() {
        int guard = ProfilerRunner.guardFlag;
        // The project comes from the data context of the currently focused component.
        DataContext context = DataManager.getInstance().getDataContext();
        Project project = PlatformDataKeys.PROJECT.getData(context);
        // Modules are walked in sorted order and the first with an SDK wins; if guardFlag was
        // nonzero on entry, only the first module is examined.
        for (Module module : ModuleManager.getInstance(project).getSortedModules()) {
            Sdk sdk = ModuleRootManager.getInstance(module).getSdk();
            if (sdk != null)
                return sdk.getHomePath();
            if (guard != 0)
                break;
        }
        // Reached when no examined module has an SDK, leaving JVM null.
        return null;
    }
}
