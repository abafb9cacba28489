/*
 * Lets the user pick a thread state and start the CPU graph calculation for one tool session. The
 * combo box starts on the session's stored thread status, or RUNNING when there is none. Proceed
 * hides the balloon, flags the session view for refresh and queues a background
 * GraphCalculationTask, which reads selectedThreadStatus back from this panel. The link opens the
 * frontend's method graph view instead.
 */
package com.zendeno.integrations.idea.graph

import com.intellij.openapi.progress.*
import com.intellij.ui.HyperlinkLabel
import com.intellij.ui.RelativeFont
import com.zendeno.integrations.commands.FrontendViewKey
import com.zendeno.integrations.commands.ThreadStatus
import com.zendeno.integrations.idea.SessionManager
import com.zendeno.integrations.idea.ToolSession
import com.zendeno.integrations.idea.support.BasePanel
import net.miginfocom.swing.MigLayout
import javax.swing.JButton
import javax.swing.JComboBox
import javax.swing.JLabel

class CpuGraphConfigPanel(val session: ToolSession) : BasePanel() {
    private val threadStateBox = JComboBox(ThreadStatus.values())

    val selectedThreadStatus: ThreadStatus
        get() {
            // The cast holds because the box is filled only with ThreadStatus values.
            return threadStateBox.selectedItem as ThreadStatus
        }

    init {
        val threadState = session.cpuConfiguration?.threadStatus ?: ThreadStatus.RUNNING
        threadStateBox.selectedItem = threadState
        layout = MigLayout("wrap", "[][grow]")

        add(JLabel("Thread state:"))
        add(threadStateBox, "growx")

        val submit = JButton("Proceed").apply {
            addActionListener { onProceed() }
        }
        add(submit, "skip, align right, wrap unrel")
        val link = HyperlinkLabel().apply {
            setHyperlinkText("For more options, create the graph ", "in ZendeNo", " instead")
            addHyperlinkListener {
                SessionManager.getInstance().showFrontendWindow(
                    session.sessionId,
                    FrontendViewKey.METHOD_GRAPH
                )
            }
        }
        add(RelativeFont.TINY.install(link), "spanx")
    }

    private fun onProceed() {
        balloon?.hide()
        // This is set before the task is queued, so the view is in its loading state until the
        // task's reply handler clears it.
        session.view.needsRefresh = true
        val title = "Calculating graph ..."
        GraphCalculationTask(this, session.project, title, false, PerformInBackgroundOption.ALWAYS_BACKGROUND).queue()
    }
}
