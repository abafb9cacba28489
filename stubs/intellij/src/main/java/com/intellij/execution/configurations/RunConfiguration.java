// Stands in for IntelliJ's com.intellij.execution.configurations.RunConfiguration: a run profile of a project.
package com.intellij.execution.configurations;

import com.intellij.openapi.project.Project;

public interface RunConfiguration extends RunProfile {
    Project getProject();
}
