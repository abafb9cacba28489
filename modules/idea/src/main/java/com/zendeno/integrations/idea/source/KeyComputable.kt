/*
 * Builds the key "ClassName." followed by whatever the block appends. It is a Computable so that
 * it can run inside a read action; an empty class name gets no dot.
 */
package com.zendeno.integrations.idea.source

import com.intellij.openapi.util.Computable

internal class KeyComputable(private val className: String, private val methodNameBlock: (StringBuilder, String) -> Unit): Computable<String> {
    override fun compute() = computeKey()

    fun computeKey() = StringBuilder()
            .append(className)
            .let { if (it.isNotEmpty()) it.append('.') else it }
            .let { methodNameBlock(it, className); it.toString() }
}
