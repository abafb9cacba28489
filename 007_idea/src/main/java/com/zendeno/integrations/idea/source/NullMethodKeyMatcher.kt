package com.zendeno.integrations.idea.source

/**
 * Matches nothing and has no key, so an element using it is never found.
 */
internal object NullMethodKeyMatcher : KeyCalculator {
	override fun keyMatches(methodNameAndSignatureKey: String) = false
	override fun jvmKey() = null
}
