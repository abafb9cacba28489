package com.zendeno.integrations.idea.source

/**
 * Matches nothing and has no prefix, so an element using it is never found.
 */
internal object NullMethodKeyMatcher : KeyCalculator {
	override fun matches(methodNameAndSignatureKey: String) = false
	override fun getMethodKeyPrefix() = null
}
