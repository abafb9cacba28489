/*
 * Binds ShowAnalysisAction to the cumulated outgoing analysis type, adding no other behavior.
 */
package com.zendeno.integrations.idea.graph

import com.zendeno.annotations.ZendeNoInternal
import com.zendeno.integrations.commands.AnalysisType

@ZendeNoInternal
class ShowInZendeNoOutgoingPopupAction : ShowAnalysisAction(AnalysisType.CUMULATED_OUTGOING)
