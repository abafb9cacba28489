/*
 * Finds out, for each JRE home directory, whether its java reports a 64-bit VM, and keeps the
 * answer in a map keyed by that path. getJreInfo returns a stored entry when there is one.
 * Otherwise it builds a JreSettings and has JreVersionUpdater call back into runJavaVersion,
 * inside a modal JreVersionTask when on the UI thread. getState and loadState copy the map to and
 * from a JreSettingsList.
 */
package com.zendeno.integrations.idea.runner

import com.intellij.execution.ExecutionException
import com.intellij.execution.configurations.GeneralCommandLine
import com.intellij.execution.util.ExecUtil
import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.components.PersistentStateComponent
import com.intellij.openapi.components.ServiceManager
import com.intellij.openapi.components.State
import com.intellij.openapi.components.Storage
import com.intellij.openapi.progress.ProgressManager
import com.intellij.openapi.project.Project
import com.zendeno.annotations.ZendeNoInternal
import com.zendeno.integrations.idea.logException
import java.io.File

/**
 * Entries survive restarts: the platform saves getState into zendeno.xml and passes it back to
 * loadState.
 */
@State(name = "JrePropertiesCache", storages = [Storage("zendeno.xml")])
@ZendeNoInternal
class JrePropertiesCache: PersistentStateComponent<JreSettingsList> {
    /**
     * Keyed by the homeDir string exactly as given, so two spellings of one directory become
     * separate entries.
     */
    private val cache = mutableMapOf<String, JreSettings>()

    fun getJreInfo(homeDir: String, project: Project): JreSettings {
        val cached = cache[homeDir]
        if (cached != null) {
            return cached
        }

        val result = JreSettings()
        result.homeDir = homeDir

        val versionUpdater = JreVersionUpdater(this, homeDir, project)
        val application = ApplicationManager.getApplication()
        // On the UI thread the java process is run inside a modal progress task
        if (application.isDispatchThread) {
            ProgressManager.getInstance().run(JreVersionTask(result, versionUpdater, project, "Determining JRE version", true, this, homeDir, project))
        } else {
            versionUpdater.updateInfo(result, homeDir)
        }

        // Stored even when java could not be started: the output is then empty, isArch64Bit ends
        // up false, and later calls return this entry without running java again.
        cache[homeDir] = result
        return result
    }

    internal fun runJavaVersion(homeDir: String): List<String> {
        // With ParentEnvironmentType.NONE the child process inherits no environment variables from
        // the IDE.
        val commandLine = GeneralCommandLine()
                .withParentEnvironmentType(GeneralCommandLine.ParentEnvironmentType.NONE)
        // The jre subdirectory of a JDK-style home is tried first; on ExecutionException the
        // home's own bin/java is tried.
        commandLine.exePath = File(homeDir, "jre" + File.separator + "bin" + File.separator + "java").absolutePath
        commandLine.addParameter("-version")
        try {
            // java -version prints its banner to stderr, so those lines are what the 64-Bit check
            // reads.
            return ExecUtil.execAndGetOutput(commandLine).stderrLines
        } catch (e1: ExecutionException) {
            commandLine.exePath = File(homeDir, "bin" + File.separator + "java").absolutePath
            try {
                return ExecUtil.execAndGetOutput(commandLine).stderrLines
            } catch (e2: ExecutionException) {
                // Both errors are logged only when neither path could be run.
                logException(e1)
                logException(e2)
            }

        }
        return listOf()
    }

    override fun getState(): JreSettingsList {
        val result = JreSettingsList()
        result.jres.addAll(cache.values)
        return result
    }

    /**
     * Merges into the current map; when the saved list holds two entries with the same homeDir,
     * the later one wins.
     */
    override fun loadState(state: JreSettingsList) {
        for (info in state.jres) {
            cache[info.homeDir] = info
        }
    }

    companion object {
        fun getInstance(): JrePropertiesCache {
            return ServiceManager.getService(JrePropertiesCache::class.java)
        }
    }
}
