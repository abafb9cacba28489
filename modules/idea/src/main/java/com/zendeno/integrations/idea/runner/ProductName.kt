/*
 * Supplies the fixed product name, callable statically from Java code.
 */
package com.zendeno.integrations.idea.runner

object ProductName {
    private const val PRODUCT_NAME = "ZendeNo"

    @JvmStatic
    fun getProductName(): String {
        return PRODUCT_NAME
    }
}
