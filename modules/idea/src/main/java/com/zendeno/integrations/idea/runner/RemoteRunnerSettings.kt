/*
 * Settings for profiling a remote JVM: port, platform, bitness and install path. The defaults are
 * port 8849 and 64-bit Linux x86, with the path set to that platform's example install directory.
 */
package com.zendeno.integrations.idea.runner

import com.intellij.openapi.project.Project
import com.intellij.openapi.projectRoots.Sdk
import com.zendeno.common.Platform

class RemoteRunnerSettings : ProfilingRunnerSettings() {
    var port = 8849
    var platform: Platform = Platform.LINUX_X86
    var arch64bit = true
    var path: String

    init {
        path = platform.exampleInstallDir
    }

    override fun getJvm(sdk: Sdk?, project: Project) = jvm

    /**
     * A new PlatformJvm is built on every read.
     */
    val jvm: PlatformJvm
        get() = PlatformJvm(platform, arch64bit)
}
