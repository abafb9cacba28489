/*
 * Resolves the server JVM home in three steps. A non-empty jreHome is used first. Otherwise the
 * home of the first module SDK in sorted module order is used, and if there is none, an empty
 * string.
 */
package com.zendeno.integrations.idea.runner

import com.intellij.openapi.module.ModuleManager
import com.intellij.openapi.project.Project
import com.intellij.openapi.projectRoots.Sdk
import com.intellij.openapi.roots.ModuleRootManager

class ServerJvmSettings : RunnerSettingsBase() {
    var jreHome: String? = null
    override fun getJvm(sdk: Sdk?, project: Project): JreHomePath {
        var jvmPath: String? = null
        if (jreHome != null) {
            var configuredHome: String? = jreHome!!
            // An empty jreHome counts as unset, so jreHome = "" falls back to the module SDK just
            // like null.
            if (configuredHome!!.isEmpty() == true)
                configuredHome = null
            jvmPath = configuredHome
        }
        if (jvmPath == null)
            jvmPath = getModuleJvm(project)
        return JreHomePath(jvmPath)
    }

    private fun getModuleJvm(project: Project): String {
        val moduleManager = ModuleManager.getInstance(project)
        // Modules without an SDK, or whose SDK has no home path, are skipped; if none remain, the
        // result is "".
        val modules = moduleManager.sortedModules
        val javaHomes =
            modules.map {
                    module -> ModuleRootManager.getInstance(module).sdk
            }
                .mapNotNull {
                        sdk -> sdk?.homePath
                }
        return javaHomes.firstOrNull() ?: ""
    }
}
