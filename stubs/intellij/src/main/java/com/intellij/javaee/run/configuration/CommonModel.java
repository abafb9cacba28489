// Stands in for IntelliJ's com.intellij.javaee.run.configuration.CommonModel: an application-server run configuration, local or on a remote host.
package com.intellij.javaee.run.configuration;

import com.intellij.execution.configurations.ModuleRunProfile;
import com.intellij.execution.configurations.RunConfiguration;

public interface CommonModel extends RunConfiguration, ModuleRunProfile {
    boolean isLocal();

    String getHost();
}
