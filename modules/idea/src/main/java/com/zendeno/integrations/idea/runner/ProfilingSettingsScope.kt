package com.zendeno.integrations.idea.runner

import com.intellij.openapi.project.Project

/**
 * Which profiling settings ZendeNo uses for a run: the key names them, shared by the whole project
 * or kept for one run configuration.
 */
enum class ProfilingSettingsScope(private val title: String) {
    PROJECT("Project"),
    RUN_CONFIGURATION("Run configuration");

    fun resolveSettings(project: Project, name: String): String? = when (this) {
        PROJECT -> "${project.locationHash}#${project.name}"
        RUN_CONFIGURATION -> "${project.locationHash}#${project.name}#$name"
    }

    override fun toString() = title
}
