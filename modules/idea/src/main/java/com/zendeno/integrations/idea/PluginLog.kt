/*
 * Logs plugin messages under one IDE logger category, and every helper logs at error level.
 */
package com.zendeno.integrations.idea

import com.intellij.openapi.diagnostic.Logger

/**
 * A getter, so Logger.getInstance is called on each access.
 */
val logger: Logger
    get() = Logger.getInstance("zendeno-plugin")

fun logError(e: Exception) = logger.error(e)
fun logException(e: Exception) = logger.error(e)

/**
 * JvmOverloads gives Java callers a one-argument overload.
 */
@JvmOverloads
fun logMessage(message: String, cause: Exception? = null) =
    if (cause != null) logger.error(message, cause) else logger.error(message)
