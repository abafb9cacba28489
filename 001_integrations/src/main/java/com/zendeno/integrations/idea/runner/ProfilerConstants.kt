/*
 * Holds the tool name used as the profiler tab title.
 */
package com.zendeno.integrations.idea.runner

object ProfilerConstants {
    const val TOOL_NAME = "ZendeNo"
}
