/*
 * Run profiles and Swing helpers for the runner tests. ServerConfiguration is a server profile
 * that differs only in whether it is local. GrailsRun ties a Grails application to one
 * command-line state that getState always returns, so whatever a runner writes into its parameters
 * stays inspectable. find and all walk a Swing container tree for the settings tab tests.
 */
package com.zendeno.integrations.idea.runner

import com.intellij.execution.Executor
import com.intellij.execution.configurations.RunProfileState
import com.intellij.execution.runners.ExecutionEnvironment
import com.intellij.javaee.run.configuration.CommonModel
import com.intellij.openapi.project.Project
import java.awt.Container
import javax.swing.Icon

/** An application-server run configuration, local or on a remote host. */
class ServerConfiguration(private val project: Project, private val local: Boolean) : CommonModel {
    override fun isLocal() = local
    /**
     * Local and remote configurations alike report localhost.
     */
    override fun getHost() = "localhost"
    override fun getProject() = project
    override fun getName() = if (local) "Local server" else "Remote server"
    override fun getIcon(): Icon? = null
    override fun getState(executor: Executor, environment: ExecutionEnvironment): RunProfileState? = null
}

/**
 * All descendants of the given type, in the order all() yields them; e.g. find<JTextField>()[0] is
 * the first text field met depth-first.
 */
inline fun <reified T> Container.find(): List<T> = all().filterIsInstance<T>()

/**
 * Depth-first, pre-order: each child comes before its own descendants, which come before the next
 * child; the container itself is left out.
 */
fun Container.all(): List<java.awt.Component> = components.flatMap { listOf(it) + ((it as? Container)?.all() ?: emptyList()) }

/** A Grails run configuration with its command-line state. */
class GrailsRun(private val application: org.jetbrains.plugins.grails.structure.GrailsApplication) :
    org.jetbrains.plugins.grails.runner.GrailsRunConfiguration {
    /**
     * Built once per GrailsRun, so getState and the tests share the same parameters;
     * createJavaParameters is overridden to return an empty JavaParameters.
     */
    val state = object : org.jetbrains.plugins.grails.runner.impl.GrailsCommandLineState(ExecutionEnvironment(this, ProfilerExecutor(), null, null)) {
        override fun createJavaParameters() = com.intellij.execution.configurations.JavaParameters()
    }

    override fun getGrailsApplication() = application
    /**
     * No project, matching the null project passed to the state's ExecutionEnvironment.
     */
    override fun getProject(): Project? = null
    override fun getName() = "Grails"
    override fun getIcon(): Icon? = null
    override fun getState(executor: Executor, environment: ExecutionEnvironment): RunProfileState = state
}
