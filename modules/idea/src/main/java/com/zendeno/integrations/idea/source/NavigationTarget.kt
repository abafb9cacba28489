/*
 * Names a bytecode location: a class, an optional method name and descriptor, an optional line
 * number, and lambda settings. getFullName and getMethodLabel render the method as its name plus
 * the signature cut at ')' by substringUpTo, with or without the class prefix.
 */
package com.zendeno.integrations.idea.source

import com.zendeno.integrations.idea.support.substringUpTo

data class NavigationTarget(
        val className: String,
        val lambdaStart: Int,
        val lambdaContiguous: Boolean,
        val methodNameAndSignature: MethodNameAndSignature?,
        val lineNumber: Int? = null) {

    fun getFullName(): String {
        val builder = StringBuilder()
        builder.append(this.className)
        this.appendMethod(builder)
        return builder.toString()
    }

    fun getMethodLabel(): String {
        val builder = StringBuilder()
        this.appendMethod(builder)
        return builder.toString()
    }

    val methodName get() = this.methodNameAndSignature?.name

    val methodSignature get() = this.methodNameAndSignature?.signature

    /**
     * The dot is added only after a class name, so the label starts with the method name. Without
     * a method, nothing is appended.
     */
    private fun appendMethod(builder: StringBuilder) {
        if (this.methodNameAndSignature != null) {
            if (builder.isNotEmpty()) {
                builder.append('.')
            }
            builder.append(this.methodNameAndSignature.name)
            builder.append(this.methodNameAndSignature.signature.substringUpTo(')'))
        }
    }

}
