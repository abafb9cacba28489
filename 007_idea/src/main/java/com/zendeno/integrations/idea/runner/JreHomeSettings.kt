/*
 * Profiler settings whose JVM is a chosen JRE home, or a module SDK home when none is set.
 */
package com.zendeno.integrations.idea.runner

import com.intellij.openapi.module.ModuleManager
import com.intellij.openapi.project.Project
import com.intellij.openapi.projectRoots.Sdk
import com.intellij.openapi.roots.ModuleRootManager

class JreHomeSettings : ProfilerSettings() {
    var jreHome: String? = null

    override fun getJvm(sdk: Sdk?, project: Project): JvmInfo2 {
        var jvm = jreHome
        // A null or empty jreHome both trigger the fallback.
        if (jvm == null || jvm.isEmpty()) {
            jvm = getModuleJvm(project)
        }

        return JvmInfo2(jvm)
    }

    private fun getModuleJvm(project: Project): String {
        // The first module in sorted order whose SDK has a home path wins; an empty string is
        // returned when none has one.
        for (module in ModuleManager.getInstance(project).sortedModules) {
            val homePath = ModuleRootManager.getInstance(module).sdk?.homePath
            if (homePath != null) {
                return homePath
            }
        }

        return ""
    }
}
