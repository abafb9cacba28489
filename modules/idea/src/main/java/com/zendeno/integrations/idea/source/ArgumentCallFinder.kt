/*
 * Finds the call expression that owns a value argument, whether the argument sits in a
 * parenthesized list or hangs directly off the call.
 */
package com.zendeno.integrations.idea.source

import org.jetbrains.kotlin.psi.KtCallExpression
import org.jetbrains.kotlin.psi.KtValueArgument
import org.jetbrains.kotlin.psi.KtValueArgumentList

internal object ArgumentCallFinder: (KtValueArgument) -> KtCallExpression? {
    override fun invoke(argument: KtValueArgument): KtCallExpression? {
        return enclosingCall(argument)
    }

    fun enclosingCall(argument: KtValueArgument): KtCallExpression? {
        // A parenthesized argument has the list as its parent and the call as its grandparent.
        // Otherwise the argument's own parent is tried, and any other shape gives null.
        return (argument.parent as? KtValueArgumentList)
                ?.let { it.parent as? KtCallExpression }
                ?: (argument.parent as? KtCallExpression)
    }
}
