/*
 * Shared empty values: an unknown method node and a graph without nodes or edges.
 */
package com.zendeno.integrations.data

val UNKNOWN_METHOD_NODE: MethodNode<*> = MethodNode(MethodDescriptor.UNKNOWN)

val EMPTY_METHOD_GRAPH: MethodGraph<*> = MethodGraph<MethodDescriptor>(emptyList(), emptyList())
