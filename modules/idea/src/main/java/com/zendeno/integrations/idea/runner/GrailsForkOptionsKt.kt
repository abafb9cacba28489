/*
 * Detects Grails run configurations and command states, and passes an agent parameter string to a
 * forked Grails JVM. applyForkOptions chooses its route by application model and Grails version.
 * Old module-based applications get either a fork debugArgs system property or plain VM
 * parameters. Newer applications get the string prepended to GRAILS_FORK_OPTS. The availability
 * flag guards the type checks in isGrailsRunConfiguration and isGrailsCommandState in case the
 * Grails classes cannot be loaded.
 */
package com.zendeno.integrations.idea.runner

import com.intellij.execution.configurations.JavaCommandLine
import com.intellij.execution.configurations.ParametersList
import com.intellij.execution.configurations.RunProfile
import com.intellij.execution.configurations.RunProfileState
import kotlin.reflect.KProperty1
import kotlin.reflect.full.memberProperties
import org.jetbrains.plugins.grails.runner.GrailsRunConfiguration
import org.jetbrains.plugins.grails.runner.impl.GrailsCommandLineState
import org.jetbrains.plugins.grails.runner.impl.GrailsTestCommandLineState
import org.jetbrains.plugins.grails.structure.impl.OldGrailsModuleBasedApplication
import org.jetbrains.plugins.grails.util.version.Version

private val isGrailsRunConfigurationAvailable =
    try { RunProfile::class.java.isAssignableFrom(GrailsRunConfiguration::class.java) } catch (e: Throwable) { false }

fun RunProfile.isGrailsRunConfiguration(): Boolean {
    return isGrailsRunConfigurationAvailable && this is GrailsRunConfiguration
}

/**
 * Passes the agent parameters to the forked Grails JVM.
 */
fun RunProfile.applyForkOptions(state: JavaCommandLine, parametersList: ParametersList) {
    if (this is GrailsRunConfiguration) {
        val javaParameters = state.javaParameters
        val application = grailsApplication
        val grailsVersion = application.grailsVersion
        val isTestConfiguration = state is GrailsTestCommandLineState
        val agentString = parametersList.parametersString

        if (application is OldGrailsModuleBasedApplication) {
            // Forking counts as on only when the version reaches the cutoff and the reflected flag
            // is true. The cutoff is 2.3.10 for tests and 2.3.5 for runs. The flag is also taken
            // as true when it is missing or unreadable, because readProperty defaults to true.
            val forkedAsField = if (isTestConfiguration)
                grailsVersion >= Version.GRAILS_2_3_10 && application.readProperty<Boolean>("isTestForked", true)
            else
                grailsVersion >= Version.GRAILS_2_3_5 && application.readProperty<Boolean>("isRunForked", true)

            val vmParametersList = javaParameters.vmParametersList
            when (forkedAsField) {
                // When forked, the whole agent string becomes the value of the test or run
                // debugArgs property. Otherwise it is appended to this JVM's own VM options.
                true -> vmParametersList.addProperty(if (isTestConfiguration) "grails.project.fork.test.debugArgs" else "grails.project.fork.run.debugArgs", agentString)
                false -> vmParametersList.addParametersString(agentString)
            }
        } else if (grailsVersion >= Version.GRAILS_3_1_5) {
            // Grails 3.1.5 and later: prepend the agent options to GRAILS_FORK_OPTS
            val existingForkOpts: String? = javaParameters.env["GRAILS_FORK_OPTS"]

            with(javaParameters.env) {
                // For example, agent string A and existing options X give "A X". A null or blank
                // existing value is replaced by A alone.
                this["GRAILS_FORK_OPTS"] = if (existingForkOpts.isNullOrBlank()) agentString else "$agentString $existingForkOpts"
            }
        }
    }
}

// Reads a property by name via reflection, falling back to the default if it is missing, null or unreadable
@Suppress("UNCHECKED_CAST")
private inline fun <reified T> Any.readProperty(name: String, default: T): T {
    val property = this::class.memberProperties.firstOrNull { it.name == name } as KProperty1<Any, *>?
    return try {
        property?.get(this) as T? ?: default
    } catch (e: Exception) {
        default
    }
}

fun RunProfileState.isGrailsCommandState(): Boolean {
    return isGrailsRunConfigurationAvailable && this is GrailsCommandLineState
}
