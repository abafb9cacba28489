/*
 * Identifies a probe by name and holds its description, category and call tree flag.
 */
package com.zendeno.integrations.commands

@Serialize
data class ProbeDescriptor (
    @Serialize val probeName: String,
    @Serialize val description: String,
    @Serialize val category: String,
    @Serialize val suppressCallTree: Boolean,
) {
    /**
     * Any text rendering of a descriptor shows only its description.
     */
    override fun toString(): String {
        return description
    }

    private constructor() : this("", "", "", false)
}
