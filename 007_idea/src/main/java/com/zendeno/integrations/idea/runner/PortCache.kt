/*
 * Hands out free ports found ahead of time on a pooled thread, keeping at most one search pending.
 * Results are cached weakly per JavaParameters or JreHomeSettings, so the same key gets the same
 * port until it is garbage collected. A null key gets a fresh, uncached port.
 */
package com.zendeno.integrations.idea.runner

import com.intellij.execution.configurations.JavaParameters
import com.intellij.openapi.application.ApplicationManager
import com.zendeno.integrations.bridge.CommandBridge
import java.util.WeakHashMap
import java.util.concurrent.Callable
import java.util.concurrent.Future

private val portsByParameters = WeakHashMap<JavaParameters, Int>()
private val portsBySettings = WeakHashMap<JreHomeSettings, Int>()
private var portFuture = findPortAsync()

fun getPort(settings: JreHomeSettings?): Int {
    return getCachedPort(settings, portsBySettings)
}

fun getPort(parameters: JavaParameters?): Int {
    return getCachedPort(parameters, portsByParameters)
}

fun <T> getCachedPort(settings: T?, cache: MutableMap<T, Int>): Int {
    return if (settings != null) {
        // The port search runs only on a cache miss, and its result is stored under the key.
        cache.get(settings) ?: awaitPort().apply {
            cache.put(settings, this)
        }
    } else {
        awaitPort()
    }
}

private fun awaitPort(): Int {
    try {
        return portFuture.get()
    } finally {
        portFuture = findPortAsync()
    }
}

private fun findPortAsync(): Future<Int> {
    return ApplicationManager.getApplication().executeOnPooledThread(PortFinder)
}

private object PortFinder : Callable<Int> {
    fun findUnusedPort(): Int {
        return CommandBridge.findUnusedPort()
    }

    override fun call(): Int {
        return findUnusedPort()
    }
}
