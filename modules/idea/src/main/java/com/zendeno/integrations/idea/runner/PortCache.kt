/*
 * Hands out agent ports and remembers each one per settings or JavaParameters object, so repeated
 * lookups with the same key return the same port. The first port search starts when the object is
 * initialised, and taking a result immediately starts the next search in the app executor. Weak
 * maps let an entry disappear once its key object is no longer referenced elsewhere.
 */
package com.zendeno.integrations.idea.runner

import com.intellij.execution.configurations.JavaParameters
import com.intellij.util.concurrency.AppExecutorUtil
import com.zendeno.integrations.launcher.IdeConnector
import java.util.WeakHashMap
import java.util.concurrent.Callable

object PortCache {
    private val portsByParams = WeakHashMap<JavaParameters, Int>()
    private val portsBySettings = WeakHashMap<ServerJvmSettings, Int>()
    private var portFuture = startPortSearch()

    fun getPort(settings: ServerJvmSettings?) = getPortFor(settings, portsBySettings)
    fun getPort(parameters: JavaParameters?) = getPortFor(parameters, portsByParams)

    fun <T> getPortFor(key: T?, cache: MutableMap<T, Int>): Int {
        // A null key gets a fresh port that is not cached, so each such call consumes a new one.
        return if (key == null)
            takeFuturePort()
        else {
            cache.getOrElse(key) {
                val port = takeFuturePort()
                cache[key] = port
                port
            }
        }
    }

    // Takes the port found in the background and starts searching for the next one
    private fun takeFuturePort() =
        try {
            // Blocks until the background search finishes; if it threw, the exception propagates,
            // but the finally block still starts a new search.
            portFuture.get()
        } finally {
            portFuture = startPortSearch()
        }

    private fun startPortSearch() = AppExecutorUtil.getAppExecutorService()
        .submit(UnusedPortFinder)

    private object UnusedPortFinder : Callable<Int> {
        override fun call() = findUnusedPort()
        fun findUnusedPort(): Int {
            return IdeConnector.nextPort()
        }
    }
}
