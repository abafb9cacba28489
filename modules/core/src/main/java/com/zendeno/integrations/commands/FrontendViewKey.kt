/*
 * Keys for frontend views. It has one key, METHOD_GRAPH.
 */
package com.zendeno.integrations.commands

enum class FrontendViewKey {

    METHOD_GRAPH
}
