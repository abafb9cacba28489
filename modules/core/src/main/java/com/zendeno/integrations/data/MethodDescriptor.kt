/*
 * Describes a method by name, signature and owning class, with an id from IdObject. UNKNOWN and
 * SELF both use id 0, the "()V" signature and the unknown class, and differ only in name.
 */
package com.zendeno.integrations.data

import com.zendeno.integrations.commands.Serialize

@Serialize
class MethodDescriptor(id: Long, @Serialize val name: String, @Serialize val signature: String, @Serialize val classDescriptor: ClassDescriptor) : IdObject(id) {
    companion object {
        val UNKNOWN = MethodDescriptor(0, "<unknown>", "()V", ClassDescriptor.UNKNOWN)
        val SELF = MethodDescriptor(0, "<self>", "()V", ClassDescriptor.UNKNOWN)
    }

    private constructor() : this(0, "", "", ClassDescriptor.UNKNOWN) {}

    override fun toString(): String {
        return "MethodDescriptor(name='$name', signature='$signature', class=${classDescriptor.name})"
    }
}
