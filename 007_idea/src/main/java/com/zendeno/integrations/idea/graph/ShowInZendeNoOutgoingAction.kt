package com.zendeno.integrations.idea.graph

import com.zendeno.annotations.PluginComponent
import com.zendeno.integrations.commands.AnalysisType

/**
 * Intention form requesting cumulated outgoing calls analysis for a method.
 */
@PluginComponent
class ShowInZendeNoOutgoingAction : ShowAnalysisIntention(AnalysisType.CUMULATED_OUTGOING)
