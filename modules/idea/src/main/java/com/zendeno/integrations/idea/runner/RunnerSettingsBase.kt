/*
 * Adds free-form agent debug parameters to profiling runner settings, empty by default, and
 * narrows getJvm to return a JvmPathBase.
 */
package com.zendeno.integrations.idea.runner

import com.intellij.openapi.project.Project
import com.intellij.openapi.projectRoots.Sdk

abstract class RunnerSettingsBase : ProfilingRunnerSettings() {
    abstract override fun getJvm(sdk: Sdk?, project: Project): JvmPathBase

    var debugParameters: String = ""
}
