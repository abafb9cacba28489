package com.zendeno.integrations.idea

class RefreshSessionAction(private val session: ToolSession) : Function0<Unit> {
    override fun invoke() {
        refresh()
    }

    /**
     * Refresh only hides the session; for ToolWindowSession, hide does nothing.
     */
    fun refresh() {
        this.session.hide()
    }
}
