package com.zendeno.integrations.idea.graph

import com.zendeno.annotations.PluginComponent
import com.zendeno.integrations.commands.AnalysisType

/**
 * Action form of the single-method analysis request.
 */
@PluginComponent
class ShowInZendeNoThisPopupAction : ShowAnalysisAction(AnalysisType.METHOD)
