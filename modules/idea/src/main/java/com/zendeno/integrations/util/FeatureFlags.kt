package com.zendeno.integrations.util

import com.zendeno.integrations.config.ConfigUtil

object FeatureFlags {
    /**
     * The agent can be loaded into a JVM that has a Java launcher in its home directory.
     */
    fun isSupportedJvm(javaHome: String?): Boolean = ConfigUtil.isValidJreHome(javaHome)
}
