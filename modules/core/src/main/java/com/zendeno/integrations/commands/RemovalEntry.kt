/*
 * Marks a method for removal from a call graph, either alone or together with its subtree.
 */
package com.zendeno.integrations.commands

import com.zendeno.integrations.data.MethodDescriptor

@Serialize
data class RemovalEntry (
    @Serialize val methodDescriptor: MethodDescriptor,
    @Serialize val isSubtree: Boolean,
) {
    private constructor() : this(MethodDescriptor.UNKNOWN, false)
}
