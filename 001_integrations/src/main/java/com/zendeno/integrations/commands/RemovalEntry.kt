package com.zendeno.integrations.commands

import com.zendeno.integrations.data.MethodDescriptor

/**
 * Entry to be removed, given by its method descriptor and whether it is a subtree.
 */
@Serialize
data class RemovalEntry(@Suppress("CanBeParameter") @Serialize val methodDescriptor: MethodDescriptor,
                        @Suppress("CanBeParameter") @Serialize val isSubtree: Boolean) {

    /**
     * methodDescriptor cannot be null, so this form uses UNKNOWN.
     */
    private constructor() : this(MethodDescriptor.UNKNOWN, false)
}
