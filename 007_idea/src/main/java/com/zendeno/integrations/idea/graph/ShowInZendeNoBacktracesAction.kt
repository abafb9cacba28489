package com.zendeno.integrations.idea.graph

import com.zendeno.annotations.PluginComponent
import com.zendeno.integrations.commands.AnalysisType

/**
 * Intention form that requests the backtraces analysis for a method.
 */
@PluginComponent
class ShowInZendeNoBacktracesAction : ShowAnalysisIntention(AnalysisType.BACKTRACES)
