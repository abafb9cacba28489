/*
 * Shared default values for an allocation selection and a CPU graph configuration.
 */
package com.zendeno.integrations.commands

val NO_ALLOC_SELECTION = AllocSelection()

val EMPTY_GRAPH_CONFIGURATION: GraphConfiguration = GraphConfiguration.CpuConfiguration(true, ThreadStatus.ALL, null)
