/*
 * A JVM provider whose JVM is the given SDK's home; the project is ignored.
 */
package com.zendeno.integrations.idea.runner

import com.intellij.openapi.project.Project
import com.intellij.openapi.projectRoots.Sdk

class SdkHomeProvider : JvmProvider() {
    override fun getJvm(sdk: Sdk?, project: Project) = SdkHome(sdk)
}
