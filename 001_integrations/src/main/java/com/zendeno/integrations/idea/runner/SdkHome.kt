/*
 * Resolves a JVM home as the parent of a Java SDK's bin directory: "/opt/jdk/bin" gives
 * "/opt/jdk". A null SDK or one that is not Java gives a null home.
 */
package com.zendeno.integrations.idea.runner

import com.intellij.openapi.projectRoots.JavaSdkType
import com.intellij.openapi.projectRoots.Sdk
import com.zendeno.integrations.config.ConfigUtil
import java.io.File

class SdkHome(sdk: Sdk?) : SdkHomeBase() {
    private val homePath = when {
        sdk != null && sdk.sdkType is JavaSdkType ->
            File((sdk.sdkType as JavaSdkType).getBinPath(sdk)).parent

        else -> null
    }

    override fun getHomePath() = homePath

    override fun isValid() = ConfigUtil.isValidJvmHome(homePath)
    /**
     * Returns an empty string when no home was resolved.
     */
    override fun getHomePathOrEmpty() = homePath ?: ""
}
