// Stands in for IntelliJ's com.intellij.execution.configurations.RunnerSettings: a runner's settings stored with a run configuration.
package com.intellij.execution.configurations;

import org.jdom.Element;

public interface RunnerSettings {
    void readExternal(Element element);

    void writeExternal(Element element);
}
