/*
 * Fills a JreSettings by running java -version through the cache and marking it 64-bit when any
 * output line contains "64-Bit"; empty output leaves it false.
 */
package com.zendeno.integrations.idea.runner

import com.intellij.openapi.project.Project

class JreVersionUpdater(private val cache: JrePropertiesCache,
                        private val homeDir: String,
                        private val project: Project) {
    fun updateInfo(info: JreSettings, homeDir: String) {
        val versionLines = cache.runJavaVersion(homeDir)
        info.isArch64Bit = versionLines.any { it -> it.contains("64-Bit") }
    }
}
