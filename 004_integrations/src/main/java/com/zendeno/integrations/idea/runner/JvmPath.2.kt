package com.zendeno.integrations.idea.runner

import com.zendeno.integrations.config.ConfigUtil

class JvmPath(private val path: String) : JvmPathBase() {
    /**
     * Availability and description both come from the path alone; an empty path is judged by
     * isValidJreHome.
     */
    public override fun isAvailable(): Boolean {
        return ConfigUtil.isValidJreHome(getJavaHome())
    }

    public override fun getDescription(): String {
        return getJavaHome()
    }

    public override fun getJavaHome(): String {
        return path
    }
}
