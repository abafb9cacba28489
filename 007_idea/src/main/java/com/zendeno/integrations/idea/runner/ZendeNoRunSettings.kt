/*
 * Holds mutable profiler run settings (port, platform, bitness, install path) and builds the JVM
 * target from platform and arch64bit, ignoring the SDK and project.
 */
package com.zendeno.integrations.idea.runner

import com.intellij.openapi.project.Project
import com.intellij.openapi.projectRoots.Sdk
import com.zendeno.common.Platform

class ZendeNoRunSettings : ZendeNoRunnerSettings() {
    var port = 8849
    var platform = Platform.LINUX_X86
    var arch64bit = true
    /**
     * Evaluated once from the initial platform, so changing platform later leaves path unchanged.
     */
    var path: String = platform.exampleInstallDir

    val jvm get() = JvmTarget(platform, arch64bit)
    override fun getJvm(sdk: Sdk?, project: Project): JvmTarget = jvm
}
