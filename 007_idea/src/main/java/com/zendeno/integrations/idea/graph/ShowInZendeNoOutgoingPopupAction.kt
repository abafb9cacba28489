package com.zendeno.integrations.idea.graph

import com.zendeno.annotations.PluginComponent
import com.zendeno.integrations.commands.AnalysisType

/**
 * Action form of the cumulated outgoing calls analysis request.
 */
@PluginComponent
class ShowInZendeNoOutgoingPopupAction : ShowAnalysisAction(AnalysisType.CUMULATED_OUTGOING)
