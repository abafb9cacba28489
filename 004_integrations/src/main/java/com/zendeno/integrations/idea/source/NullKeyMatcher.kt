package com.zendeno.integrations.idea.source

/**
 * Has no key prefix and matches no label, so ElementSearchProcessor never selects an element that
 * maps to it.
 */
object NullKeyMatcher: MemberKeyProvider {

    override fun getKeyPrefix() = null

    override fun matches(methodNameAndSignatureKey: String)  = false

}
