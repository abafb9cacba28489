// Stands in for IntelliJ's com.intellij.execution.configurations.ModuleRunProfile: a profile run from the project's modules.
package com.intellij.execution.configurations;

public interface ModuleRunProfile extends RunProfile {
}
