/*
 * Runs a function inside an IntelliJ application read action and returns the function's result to
 * the caller.
 */
package com.zendeno.integrations.idea.source

import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.util.Computable

fun <T> runInReadAction(function: () -> T): T {
    return runReadAction(function)
}

private fun <T> runReadAction(function: () -> T): T {
    return ApplicationManager.getApplication().runReadAction(Computable(function))
}
