package com.zendeno.integrations.idea.util

/**
 * The licence check before a run configuration is profiled. There is no key, so it always refuses.
 */
object LicenseChecker {
    @JvmStatic
    fun isLicensed(): Boolean = false
}
