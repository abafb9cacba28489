/*
 * Describes a class and an optional method to navigate to. It derives text keys from the method
 * name and from its signature cut at ')'.
 */
package com.zendeno.integrations.idea.source

import com.zendeno.integrations.idea.actions.PluginUtil

data class NavigationTarget(
	val className: String,
	val lambdaStart: Int,
	val lambdaContiguous: Boolean,
	val methodNameAndSignature: MethodNameAndSignature?,
	val lineNumber: Int? = null,
) {
	/**
	 * Gives the class name, a dot, then the method part, or the class name alone when there is no
	 * method.
	 */
	val qualifiedName: String
		get() {
			val builder = StringBuilder()
			builder.append(className)
			appendMethod(builder)
			return builder.toString()
		}

	val methodDescription: String
		get() {
			val builder = StringBuilder()
			appendMethod(builder)
			return builder.toString()
		}

	val methodName: String?
		get() = methodNameAndSignature?.name

	val methodSignature: String?
		get() = methodNameAndSignature?.signature

	private fun appendMethod(builder: StringBuilder) {
		if (methodNameAndSignature != null) {
			// The dot is added only after preceding text, so methodDescription never starts with
			// one.
			if (builder.isNotEmpty()) {
				builder.append('.')
			}
			builder.append(methodNameAndSignature.name)
			builder.append(PluginUtil.substringUpToChar(methodNameAndSignature.signature, ')'))
		}
	}
}
