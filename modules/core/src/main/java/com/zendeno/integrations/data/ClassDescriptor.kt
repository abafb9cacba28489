package com.zendeno.integrations.data

import com.zendeno.integrations.commands.Serialize

/**
 * lambdaStart and lambdaContiguous tell how the class's lambda indexes map to source order.
 */
@Serialize
class ClassDescriptor(id: Long, @Serialize val name: String, @Serialize val lambdaStart: Int = 0, @Serialize val lambdaContiguous: Boolean = true) : IdObject(id) {
    companion object {
        val UNKNOWN = ClassDescriptor(0, "<unknown>")
    }

    private constructor() : this(0, "")

    override fun toString(): String {
        return "ClassDescriptor(name='$name')"
    }
}
