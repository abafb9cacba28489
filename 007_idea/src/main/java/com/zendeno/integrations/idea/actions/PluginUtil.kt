/*
 * Looks up the Kotlin plugin's descriptor once, on first use, and derives from it whether the
 * plugin is installed and its version. Also holds small collection, string and lazy-value helpers.
 */
package com.zendeno.integrations.idea.actions

import com.intellij.ide.plugins.IdeaPluginDescriptor
import com.intellij.ide.plugins.PluginManagerCore
import com.intellij.openapi.extensions.PluginId

val kotlinPlugin: IdeaPluginDescriptor? by lazy { PluginManagerCore.getPlugin(PluginId.getId("org.jetbrains.kotlin")) }
val kotlinPluginPresent: Boolean by lazy { kotlinPlugin != null }
val kotlinPluginVersion: String? by lazy { kotlinPlugin?.version }

/**
 * Calls block on each element and returns the receiver itself, so calls can be chained.
 */
inline fun <T, E: Collection<T>> E.onEach(block: (T) -> Unit): E {
    for (element in this) block(element)
    return this
}

/**
 * The returned prefix keeps the character itself: "a.b" with '.' gives "a.", and a string without
 * it comes back whole.
 */
fun String.substringUntil(char: Char) : String =
    indexOf(char, startIndex = 0).let { if (it < 0) this else substring(0, it + 1) }

fun <T> createLazy(initializer: () -> T): DeferredValue<T> = DeferredValue(initializer)
