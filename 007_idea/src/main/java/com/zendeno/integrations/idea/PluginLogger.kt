/*
 * Sends plugin diagnostics to a single named IntelliJ logger, and each helper here logs at error
 * level.
 */
package com.zendeno.integrations.idea

import com.intellij.openapi.diagnostic.Logger

/**
 * Looks the logger up on every access rather than caching it.
 */
val logger: Logger
    get() = Logger.getInstance("zendeno-plugin")

fun logError(t: Throwable) = logger.error(t)

fun logMessage(message: String, t: Throwable? = null) =
        if (t == null) logger.error(message)
        else logger.error(message, t)


fun logThrowable(t: Throwable) {
    logger.error(t)
}
