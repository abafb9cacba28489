/*
 * Run settings for a fixed agent port, platform, bitness and install path. The JVM settings are
 * built from the platform and bitness alone.
 */
package com.zendeno.integrations.idea.runner

import com.intellij.openapi.project.Project
import com.intellij.openapi.projectRoots.Sdk
import com.zendeno.platform.ProfilerPlatform

class ProfilingSettings : ProfilerRunSettings() {
    var port: Int = 8849
    var platform = ProfilerPlatform.LINUX_X86
    var arch64bit = true
    /**
     * Taken from the platform's example directory at construction; later changes to platform do
     * not update it.
     */
    var path: String = platform.exampleInstallDir

    /**
     * The SDK and project are ignored.
     */
    override fun getJvm(sdk: Sdk?, project: Project): JvmSettings = getJvm()

    fun getJvm(): JvmSettings {
        return JvmSettings(platform, arch64bit)
    }
}
