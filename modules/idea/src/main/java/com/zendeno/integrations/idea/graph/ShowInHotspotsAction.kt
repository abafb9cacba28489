/*
 * Selects the given method node in the graph view of the session with the given id, doing nothing
 * when the session, its view or its graph view is null.
 */
package com.zendeno.integrations.idea.graph

import com.zendeno.annotations.ZendeNoInternal
import com.zendeno.integrations.data.MethodDescriptor
import com.zendeno.integrations.data.MethodNode
import com.zendeno.integrations.idea.SessionManager

@ZendeNoInternal
class ShowInHotspotsAction : PsiMethodIntention("Show In Hot Spots") {
    override fun showAnalysis(methodNode: MethodNode<MethodDescriptor>, sessionId: String) {
        SessionManager.getInstance().getSession(sessionId)?.view?.graphView?.selectNode(methodNode)
    }
}
