/*
 * Passes the run's custom parameter string to the forked JVM of a Grails run configuration. The
 * kind of Grails application and its version decide how the string is passed. applyForkOptions is
 * the entry point and uses getPropertyOrDefault to read optional fork flags by reflection.
 * GRAILS_SUPPORTED guards only the two is-checks, so they return false when the Grails classes are
 * absent.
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

private val GRAILS_SUPPORTED = try {
    RunProfile::class.java.isAssignableFrom(GrailsRunConfiguration::class.java)
} catch (e: Throwable) {
    false
}

val RunProfile.isGrailsRunProfile: Boolean get() = GRAILS_SUPPORTED && this is GrailsRunConfiguration

fun RunProfile.applyForkOptions(state: JavaCommandLine, parametersList: ParametersList) {
    // Profiles that are not Grails run configurations are left untouched.
    if (this is GrailsRunConfiguration) {
        val javaParameters = state.javaParameters

        val application = grailsApplication
        val grailsVersion = application.grailsVersion
        val isTest = state is GrailsTestCommandLineState
        val customForkOptions = parametersList.parametersString

        if (application is OldGrailsModuleBasedApplication) {
            // For older applications, the fork property is used only from 2.3.10 for tests or from
            // 2.3.5 for runs, and only if the fork flag is not false. A missing flag counts as
            // true.
            val isForkOptionsSupported = if (isTest) {
                grailsVersion >= Version.GRAILS_2_3_10 && application.getPropertyOrDefault("isTestForked", true)
            } else {
                grailsVersion >= Version.GRAILS_2_3_5 && application.getPropertyOrDefault("isRunForked", true)
            }

            val vmParametersList = javaParameters.vmParametersList
            if (isForkOptionsSupported) {
                vmParametersList.addProperty(
                        if (isTest) "grails.project.fork.test.debugArgs"
                        else "grails.project.fork.run.debugArgs",
                        customForkOptions)
            } else {
                // Without fork support, the options go straight onto this JVM's own VM parameters.
                vmParametersList.addParametersString(customForkOptions)
            }
        } else if (grailsVersion >= Version.GRAILS_3_1_5) {
            val env = "GRAILS_FORK_OPTS"

            val existingForkOpts = javaParameters.env.get(env)
            javaParameters.env.put(env,
                    if (existingForkOpts.isNullOrBlank()) customForkOptions else customForkOptions + ' ' + existingForkOpts)
        }
    }
}

/**
 * Finds a member property by name through Kotlin reflection. A missing property, a null value, or
 * an exception from the getter or the cast returns default. Because T is reified, the cast is
 * really checked, so a value of the wrong type also falls back to default.
 */
private inline fun <reified T> Any.getPropertyOrDefault(propertyName: String, default: T): T {
    val property = this::class.memberProperties.firstOrNull { it.name == propertyName } as KProperty1<Any, *>?
    return try {
        (property?.get(this) as T?) ?: default
    } catch (e: Exception) {
        default
    }
}

public val RunProfileState.isGrailsRunState: Boolean get() = GRAILS_SUPPORTED && this is GrailsCommandLineState
