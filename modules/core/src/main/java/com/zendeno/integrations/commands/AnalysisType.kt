/*
 * Lists analysis views. Each has a display label, which toString returns, and an action key
 * string.
 */
package com.zendeno.integrations.commands

enum class AnalysisType(val verbose: String, val actionKey: String) {

    METHOD("This Method", "ZendeNo.ShowInZendeNoThis.Popup"),

    BACKTRACES("Backtraces", "ZendeNo.ShowInZendeNoBacktraces.Popup"),

    CUMULATED_OUTGOING("Cumulated Outgoing Calls", "ZendeNo.ShowInZendeNoOutgoing.Popup");

    override fun toString() = verbose
}
