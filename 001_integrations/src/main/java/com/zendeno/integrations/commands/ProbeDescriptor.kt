package com.zendeno.integrations.commands

/**
 * Describes a probe. Its string form is the description.
 */
@Serialize
data class ProbeDescriptor(@Suppress("CanBeParameter") @Serialize val probeName: String,
                           @Suppress("CanBeParameter") @Serialize val description: String,
                           @Suppress("CanBeParameter") @Serialize val category: String,
                           @Suppress("CanBeParameter") @Serialize val suppressCallTree: Boolean) {

    /**
     * Private no-argument form: empty strings and false for every field.
     */
    private constructor() : this("", "", "", false)

    /**
     * Only the description is printed, so probes sharing a description look the same.
     */
    override fun toString() = description
}
