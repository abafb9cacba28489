// Stands in for IntelliJ's com.intellij.execution.configurations.ConfigurationPerRunnerSettings.
package com.intellij.execution.configurations;

public class ConfigurationPerRunnerSettings {
}
