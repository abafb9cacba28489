// Stands in for IntelliJ's com.intellij.execution.remote.RemoteConfiguration: a debugger attaching to a remote JVM.
package com.intellij.execution.remote;

import com.intellij.execution.configurations.ModuleRunProfile;
import com.intellij.execution.configurations.RunConfiguration;

public abstract class RemoteConfiguration implements RunConfiguration, ModuleRunProfile {
}
