package com.zendeno.integrations.idea

import com.intellij.icons.AllIcons
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.project.DumbAware
import com.zendeno.annotations.PluginComponent

@PluginComponent
class ShowZendeNoAction : SessionActionBase("Show ZendeNo",
  "Show the ZendeNo window for this session", AllIcons.RunConfigurations.Application),
  DumbAware {

  /**
   * Attaches the session's frontend panel. DumbAware keeps the action available while indexes are
   * being built.
   */
  override fun performSessionAction(session: ProfilerSession, e: AnActionEvent) {
    session.apply {
      frontendPanel.attachSession()
    }
  }

  companion object {
    const val ACTION_ID = "ZendeNo.ShowZendeNo"
  }
}
