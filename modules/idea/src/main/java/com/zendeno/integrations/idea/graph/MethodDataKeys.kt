package com.zendeno.integrations.idea.graph

import com.intellij.openapi.actionSystem.DataKey
import com.zendeno.integrations.data.MethodDescriptor
import com.zendeno.integrations.data.MethodNode
import com.zendeno.integrations.idea.support.createDataKey

/**
 * The data key under which tables, lists and popups hand out the selected method node.
 */
object MethodDataKeys {
    private val methodNode = createDataKey<MethodNode<MethodDescriptor>>("zendenoMethodNode")

    fun methodNodeKey(): DataKey<MethodNode<MethodDescriptor>> = methodNode

    fun nodeKey(): DataKey<MethodNode<MethodDescriptor>> = methodNode

    internal fun anchorLabel(anchor: MethodEdgeAnchor): String = qualifiedName(anchor.methodNode)
}
