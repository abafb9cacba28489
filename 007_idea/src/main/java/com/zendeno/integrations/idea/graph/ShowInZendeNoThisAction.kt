package com.zendeno.integrations.idea.graph

import com.zendeno.annotations.PluginComponent
import com.zendeno.integrations.commands.AnalysisType

/**
 * Intention form requesting the single-method analysis type.
 */
@PluginComponent
class ShowInZendeNoThisAction : ShowAnalysisIntention(AnalysisType.METHOD)
