/*
 * Pairs a platform with a 32- or 64-bit flag to describe a target JVM that always reports itself
 * as supported.
 */
package com.zendeno.integrations.idea.runner

import com.zendeno.common.Platform

class JvmTarget(val platform: Platform, val is64Bit: Boolean) : JvmInfo {
    override fun getDescription(): String = "${if (is64Bit) 64 else 32} bit JVM on $platform"

    override fun isSupported(): Boolean = true
}
