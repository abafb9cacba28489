// Stands in for IntelliJ's com.intellij.execution.configurations.ConfigurationInfoProvider.
package com.intellij.execution.configurations;

public interface ConfigurationInfoProvider {
    RunConfiguration getConfiguration();
}
