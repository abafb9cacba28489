/*
 * Appends the method part of a lambda's key: the first method in the loaded class file whose name
 * does not start with '<', or "invoke" if none is found. It is followed by "(Ljava/lang/Object;)"
 * when the literal has parameters, and by "()" otherwise.
 */
package com.zendeno.integrations.idea.source

import com.zendeno.integrations.idea.support.ClassFileLoader
import org.jetbrains.kotlin.psi.KtFunctionLiteral

internal class FirstMethodSignature(private val literal: KtFunctionLiteral): (StringBuilder, String) -> Unit {
    override fun invoke(builder: StringBuilder, className: String) {
        val methodName = ClassFileLoader.findClassFile(className, literal.project)?.methods?.firstOrNull { !it.name.startsWith("<") }?.name
                ?: "invoke"
        // Any parameter count above zero writes one Object slot, so one- and two-parameter lambdas
        // produce the same text.
        if (literal.valueParameters.size > 0) {
            builder.append("$methodName(Ljava/lang/Object;)")
        } else {
            builder.append("$methodName()")
        }
    }
}
