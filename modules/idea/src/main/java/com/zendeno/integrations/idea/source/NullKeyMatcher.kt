/*
 * A KeyCalculator that yields no JVM key and matches no key.
 */
package com.zendeno.integrations.idea.source

object NullKeyMatcher: KeyCalculator {

    override fun jvmKey() = null

    override fun keyMatches(methodNameAndSignatureKey: String)  = false

}
