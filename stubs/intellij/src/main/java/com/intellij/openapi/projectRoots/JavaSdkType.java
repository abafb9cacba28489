// Stands in for IntelliJ's com.intellij.openapi.projectRoots.JavaSdkType: an SDK kind with a Java launcher.
package com.intellij.openapi.projectRoots;

public interface JavaSdkType {
    String getBinPath(Sdk sdk);
}
