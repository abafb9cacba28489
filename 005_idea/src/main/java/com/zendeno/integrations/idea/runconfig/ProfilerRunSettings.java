/*
 * Holds the chosen JVM path for a profiler run and turns it into a JavaHome, filling an empty path
 * from the project's modules.
 */
package com.zendeno.integrations.idea.runconfig;

import com.intellij.openapi.module.Module;
import com.intellij.openapi.module.ModuleManager;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.projectRoots.Sdk;
import com.intellij.openapi.roots.ModuleRootManager;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

class ProfilerRunSettings extends com.zendeno.integrations.idea.runner.ProfilerRunProfile<JavaHome> {

  public String JVM;

  @Override
  public
  @NotNull
  JavaHome resolveProfile(@Nullable Sdk jdk, @NotNull Project project) {
    // A null or empty JVM is replaced and stored back, so later calls reuse the found path; jdk is
    // never consulted.
    if (JVM == null || JVM.isEmpty()) {
      JVM = findJavaHome(project);
    }
    return new JavaHome(JVM);
  }

  /**
   * Returns the home path of the first module SDK in the project, if any.
   */
  @Nullable
  private String findJavaHome(@NotNull Project project) {
    // Modules are visited in getSortedModules order, so the first with an SDK wins; null results
    // when none has one.
    for (Module module : ModuleManager.getInstance(project).getSortedModules()) {
      Sdk sdk = ModuleRootManager.getInstance(module).getSdk();
      if (sdk != null) {
        return sdk.getHomePath();
      }
    }
    return null;
  }
}
