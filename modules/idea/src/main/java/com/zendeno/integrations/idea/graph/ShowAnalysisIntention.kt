/*
 * Intention titled "Show <type> In ZendeNo" that sends the same CPU ShowAnalysisCommand as
 * ShowAnalysisAction. It sends immediately, using the session id that PsiMethodIntention has
 * already checked.
 */
package com.zendeno.integrations.idea.graph

import com.zendeno.integrations.commands.AnalysisType
import com.zendeno.integrations.commands.DataType
import com.zendeno.integrations.commands.ShowAnalysisCommand
import com.zendeno.integrations.data.MethodDescriptor
import com.zendeno.integrations.data.MethodNode
import com.zendeno.integrations.idea.SessionManager

abstract class ShowAnalysisIntention(private val analysisType: AnalysisType) :
    PsiMethodIntention("Show $analysisType In ZendeNo") {
    override fun showAnalysis(methodNode: MethodNode<MethodDescriptor>, sessionId: String) {
        SessionManager.getInstance().controller.send(
            ShowAnalysisCommand(
                sessionId,
                DataType.CPU,
                analysisType,
                methodNode.methodDescriptor
            )
        )
    }
}
