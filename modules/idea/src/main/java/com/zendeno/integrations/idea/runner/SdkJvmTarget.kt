/*
 * Derives a JVM target from a project SDK. The Java home is the parent of the SDK's bin directory,
 * or null when there is no Java SDK, and FeatureFlags decides whether the target is available.
 */
package com.zendeno.integrations.idea.runner

import com.intellij.openapi.projectRoots.JavaSdkType
import com.intellij.openapi.projectRoots.Sdk
import com.zendeno.integrations.util.FeatureFlags
import java.io.File

class SdkJvmTarget(sdk: Sdk?) : JvmPathBase() {
    override val javaHome: String?

    init {
        this.javaHome = if (sdk != null && sdk.sdkType is JavaSdkType)
            File((sdk.sdkType as JavaSdkType).getBinPath(sdk)).parent
        else null
    }

    override val isAvailable: Boolean
        get() = FeatureFlags.isSupportedJvm(javaHome)

    override val description: String
        get() = javaHome ?: ""
}
