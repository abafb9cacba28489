// Stands in for IntelliJ's com.intellij.openapi.projectRoots.JavaSdk: the JDK kind; creates a JDK for a home directory.
package com.intellij.openapi.projectRoots;

import java.io.File;

public class JavaSdk implements SdkTypeId, JavaSdkType {
    private static final JavaSdk INSTANCE = new JavaSdk();

    public static JavaSdk getInstance() {
        return INSTANCE;
    }

    @Override
    public String getName() {
        return "JavaSDK";
    }

    @Override
    public String getBinPath(Sdk sdk) {
        return new File(sdk.getHomePath(), "bin").getPath();
    }

    /**
     * isJre is ignored and no class roots are set up, unlike IntelliJ's createJdk.
     */
    public Sdk createJdk(String jdkName, String home, boolean isJre) {
        return new Sdk() {
            @Override
            public String getName() { return jdkName; }

            @Override
            public SdkTypeId getSdkType() { return JavaSdk.this; }

            @Override
            public String getHomePath() { return home; }
        };
    }
}
