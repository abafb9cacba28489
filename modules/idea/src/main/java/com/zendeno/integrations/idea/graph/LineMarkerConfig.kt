package com.zendeno.integrations.idea.graph

object LineMarkerConfig {

    /**
     * Default is 5 * 60 * 1000 = 300000; the JVM system property zendeno.maxLineMarkerTime
     * overrides it.
     */
    val maxLineMarkerTime: Int = Integer.getInteger("zendeno.maxLineMarkerTime", 5 * 60 * 1000)

}
