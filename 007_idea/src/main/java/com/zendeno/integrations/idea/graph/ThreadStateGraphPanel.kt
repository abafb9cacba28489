/*
 * Balloon content in which the user picks a thread status and asks for a CPU method graph for the
 * session. Proceed hides the balloon, sets the session's calculating flag and queues a background
 * task. That task sends a graph request through the command bridge. The reply callback casts the
 * result to method graph data and hands it to the session manager on the UI thread. A hyperlink
 * opens the frontend's method graph view for the session instead. The combo box starts on the
 * session's CPU configuration status, or on RUNNING when there is none.
 */
package com.zendeno.integrations.idea.graph

import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.progress.PerformInBackgroundOption
import com.intellij.openapi.progress.ProgressIndicator
import com.intellij.openapi.progress.Task
import com.intellij.openapi.ui.ComboBox
import com.intellij.ui.HyperlinkLabel
import com.intellij.ui.RelativeFont
import com.zendeno.integrations.commands.DataCommand
import com.zendeno.integrations.commands.DataRequestCommand
import com.zendeno.integrations.commands.FrontendViewKey
import com.zendeno.integrations.commands.ThreadStatus
import com.zendeno.integrations.idea.ProfilerSession
import com.zendeno.integrations.idea.SessionManager
import com.zendeno.integrations.idea.actions.ActionBalloonContent
import javax.swing.JButton
import javax.swing.JLabel
import net.miginfocom.swing.MigLayout

class ThreadStateGraphPanel(val session: ProfilerSession) : ActionBalloonContent() {
  private val threadStatusBox = ComboBox(ThreadStatus.values())

  private fun calculateGraph() {
    balloon?.hide()
    session.sessionUI.isCalculating = true
    // The task cannot be cancelled and always runs in the background.
    object : Task.Backgroundable(session.project, "Calculating graph ...", false, PerformInBackgroundOption.ALWAYS_BACKGROUND) {
      override fun run(indicator: ProgressIndicator) {
        SessionManager.getInstance().commandBridge.request(
          DataRequestCommand.CpuGraphRequestCommand(session.sessionId, selectedThreadStatus)
        ) {
          // The reply is assumed to be graph data, installed on the UI thread like the graph data the
          // bridge pushes. The calculating flag is cleared only in this callback.
          val graphData = it as DataCommand.MethodGraphDataCommand
          ApplicationManager.getApplication().invokeLater { SessionManager.getInstance().handleMethodGraphData(graphData) }
          session.sessionUI.isCalculating = false
        }
      }
    }.queue()
  }

  /**
   * The selection is read when the background task builds the request, not when Proceed is
   * clicked.
   */
  val selectedThreadStatus: ThreadStatus
    get() = threadStatusBox.selectedItem as ThreadStatus

  init {
    threadStatusBox.selectedItem = session.cpuConfiguration?.threadStatus ?: ThreadStatus.RUNNING

    // Two columns per row, and only the second one grows.
    layout = MigLayout("wrap", "[][grow]")
    add(JLabel("Thread state:"))
    add(threadStatusBox, "growx")

    // "skip" leaves the label column empty, so the button sits right-aligned in the second column
    // with an unrelated gap after its row.
    add(JButton("Proceed").apply { addActionListener { calculateGraph() } }, "skip, align right, wrap unrel")

    val label = HyperlinkLabel()
    label.setHyperlinkText("For more options, create the graph ", "in ZendeNo", " instead")
    label.addHyperlinkListener {
      SessionManager.getInstance().showFrontendWindow(session.sessionId, FrontendViewKey.METHOD_GRAPH)
    }
    // The link spans both columns in tiny font.
    add(RelativeFont.TINY.install(label), "spanx")
  }
}
