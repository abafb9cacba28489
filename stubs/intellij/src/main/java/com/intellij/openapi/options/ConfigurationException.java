// Stands in for IntelliJ's com.intellij.openapi.options.ConfigurationException.
package com.intellij.openapi.options;

public class ConfigurationException extends Exception {
    public ConfigurationException(String message) {
        super(message);
    }

    public ConfigurationException(String message, String title) {
        // The title is dropped, unlike IntelliJ's.
        super(message);
    }
}
