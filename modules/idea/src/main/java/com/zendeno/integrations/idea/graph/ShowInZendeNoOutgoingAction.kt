/*
 * Binds ShowAnalysisIntention to the cumulated outgoing analysis type, adding no other behavior.
 */
package com.zendeno.integrations.idea.graph

import com.zendeno.annotations.ZendeNoInternal
import com.zendeno.integrations.commands.AnalysisType

@ZendeNoInternal
class ShowInZendeNoOutgoingAction : ShowAnalysisIntention(AnalysisType.CUMULATED_OUTGOING)
