// Stands in for IntelliJ's com.intellij.openapi.projectRoots.Sdk: an SDK by name, kind and home directory.
package com.intellij.openapi.projectRoots;

public interface Sdk {
    String getName();

    SdkTypeId getSdkType();

    String getHomePath();
}
