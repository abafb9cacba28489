/*
 * Binds ShowAnalysisIntention to the backtraces analysis type, adding no other behavior.
 */
package com.zendeno.integrations.idea.graph

import com.zendeno.annotations.ZendeNoInternal
import com.zendeno.integrations.commands.AnalysisType

@ZendeNoInternal
class ShowInZendeNoBacktracesAction : ShowAnalysisIntention(AnalysisType.BACKTRACES)
