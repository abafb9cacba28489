package com.zendeno.agent.util

object JavaVersion {

    private val specification = System.getProperty("java.specification.version")

    /**
     * "1.8" and older name the version after "1.", later ones start with it.
     */
    @JvmStatic fun isJava9OrLater() = !specification.startsWith("1.")
}
