package com.zendeno.integrations.idea

class RefreshSessionAction(private val session: ToolSession) : Function0<Unit> {
    override fun invoke() {
        refresh()
    }

    /**
     * Refresh only selects the session's tab; for ToolWindowSession, selectSessionTab does nothing.
     */
    fun refresh() {
        this.session.selectSessionTab()
    }
}
