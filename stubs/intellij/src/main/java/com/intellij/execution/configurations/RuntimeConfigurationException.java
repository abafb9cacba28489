// Stands in for IntelliJ's com.intellij.execution.configurations.RuntimeConfigurationException: a run configuration that cannot run as set.
package com.intellij.execution.configurations;

import com.intellij.openapi.options.ConfigurationException;

public class RuntimeConfigurationException extends ConfigurationException {
    public RuntimeConfigurationException(String message) {
        super(message);
    }
}
