package com.zendeno.integrations.commands

enum class ThreadStatus(val verbose: String) {
    RUNNING("Runnable"),
    ALL("All thread states");

    val invocationsTitle: String get() = INVOCATIONS_TITLE

    val invocationsAbbreviation: String get() = "inv."

    fun getInvocationsName(plural: Boolean) = if (plural) "invocations" else "invocation"

    /**
     * Shows the display text in the thread state combo box.
     */
    override fun toString() = verbose

    companion object {
        const val INVOCATIONS_TITLE = "Invocations"
    }
}
