/*
 * Runs the java version probe as a modal progress task, so the user sees a dialog while java runs.
 * The indicator is indeterminate because the run time is unknown, and the answer is written into
 * the JreSettings given.
 */
package com.zendeno.integrations.idea.runner

import com.intellij.openapi.progress.ProgressIndicator
import com.intellij.openapi.progress.Task
import com.intellij.openapi.project.Project

class JreVersionTask(private val info: JreSettings,
                     private val updater: JreVersionUpdater,
                     project: Project,
                     title: String,
                     canBeCancelled: Boolean,
                     private val cache: JrePropertiesCache,
                     private val homeDir: String,
                     private val contextProject: Project) : Task.Modal(project, title, canBeCancelled) {
    override fun run(indicator: ProgressIndicator) {
        indicator.isIndeterminate = true
        updater.updateInfo(info, homeDir)
    }
}
