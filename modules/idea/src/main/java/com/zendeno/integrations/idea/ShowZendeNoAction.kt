package com.zendeno.integrations.idea

import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.project.DumbAware
import com.zendeno.annotations.ZendeNoInternal

@ZendeNoInternal
class ShowZendeNoAction : SessionAction("Show ZendeNo",
  "Show the ZendeNo window for this session", icon16),
  DumbAware {

  /**
   * Shows the session in ZendeNo. DumbAware keeps the action available while indexes are
   * being built.
   */
  override fun perform(session: ToolSession, e: AnActionEvent) {
    session.apply {
      view.reloadSession()
    }
  }

  companion object {
    const val ACTION_ID = "ZendeNo.ShowZendeNo"
  }
}
