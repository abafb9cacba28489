/*
 * Ties a profiling tool session to a run's console and layout. start adds a non-closable ZendeNo
 * tab, holding the session's FrontendPanel, to the log console manager. reload destroys the run's
 * process, and onReload removes that tab. The session counts as disposed once the process ends.
 * showInToolWindow finds the run's content by the layoutUi instance, and selectSessionTab finds
 * the tab by component class.
 */
package com.zendeno.integrations.idea.runner

import com.intellij.diagnostic.logging.AdditionalTabComponent
import com.intellij.diagnostic.logging.LogConsoleManagerBase
import com.intellij.execution.process.ProcessHandler
import com.intellij.execution.ui.RunnerLayoutUi
import com.intellij.openapi.actionSystem.ActionGroup
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.Disposer
import com.intellij.ui.content.Content
import com.intellij.ui.content.ContentManager
import com.zendeno.integrations.idea.FrontendPanel
import com.zendeno.integrations.idea.RUN_CONTENT_DESCRIPTOR_KEY
import com.zendeno.integrations.idea.ToolSession
import com.zendeno.integrations.idea.getToolWindow
import com.zendeno.integrations.idea.icon16
import com.zendeno.integrations.idea.selectAndActivate
import java.awt.BorderLayout
import javax.swing.JComponent

class RunnerSession(
    project: Project,
    private val processHandler: ProcessHandler,
    private val logConsoleManager: LogConsoleManagerBase,
    private val layoutUi: RunnerLayoutUi
) : ToolSession(project) {
    /**
     * The tab is created at construction and given this session, so its panel is bound before
     * start adds it.
     */
    private val sessionTab = ZendeNoTab(this)

    override val view: FrontendPanel
        get() = sessionTab.panel

    override fun reload() {
        super.reload()
        // Ending the process also makes isDisposed true.
        processHandler.destroyProcess()
    }

    override fun start() {
        logConsoleManager.addAdditionalTabComponent(sessionTab, "ZendeNo", icon16).isCloseable = false
        // A throwaway tab is added and removed straight after the real one, so only the ZendeNo
        // tab remains.
        val placeholderTab: PlaceholderTab = PlaceholderTab()
        logConsoleManager.addAdditionalTabComponent(placeholderTab, "Dummy")
        logConsoleManager.removeAdditionalTabComponent(placeholderTab)
    }

    override fun onReload() {
        super.onReload()
        logConsoleManager.removeAdditionalTabComponent(sessionTab)
    }

    /**
     * True when the base session is disposed or when the run's process has terminated, even if
     * dispose was never called.
     */
    override val isDisposed: Boolean
        get() = super.isDisposed || processHandler.isProcessTerminated

    override fun showInToolWindow(runOnShow: (() -> Unit)?) {
        val contentManager = getToolWindow(project).contentManager
        // Content is matched by the identical layoutUi instance; if none matches, nothing is shown
        // and runOnShow is not passed on.
        val content = contentManager.contents.firstOrNull {
            it.getUserData(RUN_CONTENT_DESCRIPTOR_KEY)?.runnerLayoutUi === layoutUi
        }
        if (content != null) {
            selectAndActivate(project, content, runOnShow)
        }
    }

    override val isAvailable: Boolean = true

    // Selects the first ZendeNo tab of the run layout, if there is one
    override fun selectSessionTab() {
        val contentManager: ContentManager = layoutUi.contentManager
        // Tabs are matched by the component's class, so subclasses of ZendeNoTab also qualify.
        val zendenoTabs: Map<*, Content?> =
            contentManager.contents.filter { content: Content ->
                ZendeNoTab::class.java.isAssignableFrom(
                    content.component.javaClass
                )
            }.associateBy { content: Content ->
                content.component as ZendeNoTab
            }
        // The first matching content is selected with focus requested. If none matches, the
        // selection is left unchanged.
        val content = zendenoTabs.values.firstOrNull()
        if (content != null) {
            contentManager.setSelectedContent(content, true)
        }
    }

    /**
     * Bare tab component with no toolbar, search or focus target, titled ZendeNo and with nothing
     * to dispose. It serves as the throwaway tab and as the base of ZendeNoTab.
     */
    open class PlaceholderTab : AdditionalTabComponent() {
        override fun dispose() {}

        override fun getTabTitle() = "ZendeNo"

        override fun getSearchComponent(): JComponent? = null

        override fun getToolbarPlace(): String? = null

        override fun getToolbarContextComponent(): JComponent? = null

        override fun isContentBuiltIn(): Boolean {
            return false
        }

        override fun getToolbarActions(): ActionGroup? = null

        override fun getPreferredFocusableComponent(): JComponent? = null
    }

    /**
     * Fills the tab with the session's FrontendPanel, placed in the center of a border layout.
     */
    class ZendeNoTab(session: ToolSession) : PlaceholderTab() {
        val panel = FrontendPanel(session)

        init {
            layout = BorderLayout()
            add(panel, BorderLayout.CENTER)
        }

        /**
         * The panel's lifetime ends with the tab's.
         */
        override fun dispose() {
            Disposer.dispose(panel)
        }
    }
}
