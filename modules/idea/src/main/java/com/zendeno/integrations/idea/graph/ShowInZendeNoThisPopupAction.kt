/*
 * Binds ShowAnalysisAction to the method analysis type, adding no other behavior.
 */
package com.zendeno.integrations.idea.graph

import com.zendeno.annotations.ZendeNoInternal
import com.zendeno.integrations.commands.AnalysisType

@ZendeNoInternal
class ShowInZendeNoThisPopupAction : ShowAnalysisAction(AnalysisType.METHOD)
