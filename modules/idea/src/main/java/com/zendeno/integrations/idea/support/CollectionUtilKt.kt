/*
 * Small chaining helpers over strings and collections, plus a factory for ResettableLazy.
 */
package com.zendeno.integrations.idea.support

internal fun String.substringUpTo(c: Char): String {
    val index = indexOf(c)
    // The found character is kept: "a.b".substringUpTo('.') gives "a.".
    return if (index < 0) this else substring(0, index + 1)
}

internal fun <T, E : Collection<T>> E.applyEach(block: (T) -> Unit): E {
    for (e in this) {
        block(e)
    }
    return this
}

internal fun <T> newLazy(initializer: () -> T): ResettableLazy<T> = ResettableLazy(initializer)
