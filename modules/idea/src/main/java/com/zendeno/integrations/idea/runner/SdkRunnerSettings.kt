/*
 * Runner settings whose JVM target comes from the run's SDK, built anew on each call.
 */
package com.zendeno.integrations.idea.runner

import com.intellij.openapi.project.Project
import com.intellij.openapi.projectRoots.Sdk

class SdkRunnerSettings : RunnerSettingsBase() {
    override fun getJvm(sdk: Sdk?, project: Project) = SdkJvmTarget(sdk)
}
