/*
 * Holds a navigation request (class name, lambda numbering hints, an optional method reference and
 * an optional line) and renders it as text; the method part is the name followed by the signature
 * truncated after ')', which drops the return type.
 */
package com.zendeno.integrations.idea.source

import com.zendeno.integrations.idea.util.TextCutter

/**
 * Describes a source code location to navigate to.
 */
data class NavigationTarget(
    val className: String,
    val lambdaStart: Int,
    val lambdaContiguous: Boolean,
    val methodNameAndSignature: MethodRef?,
    val lineNumber: Int? = null
) {
    /**
     * For example, class "a.B" with method "run" becomes "a.B" + "." + "run" + the truncated
     * signature; without a method reference it is just the class name.
     */
    val qualifiedName: String
        get() = buildString {
            append(className)
            appendMethodPart()
        }

    val methodDisplayName: String
        get() = buildString {
            appendMethodPart()
        }

    private fun StringBuilder.appendMethodPart() {
        methodNameAndSignature?.let { methodRef ->
            if (isNotEmpty()) append('.')
            append(methodRef.name)
            append(TextCutter.truncateAfter(methodRef.signature, ')'))
        }
    }

    val methodName : String? get() = methodNameAndSignature?.name
    val methodSignature : String? get() = methodNameAndSignature?.signature
}
