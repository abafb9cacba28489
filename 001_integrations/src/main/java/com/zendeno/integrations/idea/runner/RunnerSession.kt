/*
 * A profiling session tied to one run: its process handler, its log console manager and its runner
 * layout. It shows a FrontendPanel in an extra console tab. addTabs registers that tab and
 * removeTabs takes it out. stopProcess also kills the run's process, and isFinished becomes true
 * once the process has ended. runInToolWindow and selectZendeNoTab find this run's content by its
 * runner layout, in the tool window and in the run layout respectively.
 */
package com.zendeno.integrations.idea.runner

import com.intellij.diagnostic.logging.AdditionalTabComponent
import com.intellij.diagnostic.logging.LogConsoleManagerBase
import com.intellij.execution.process.ProcessHandler
import com.intellij.execution.ui.RunnerLayoutUi
import com.intellij.openapi.actionSystem.ActionGroup
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.Disposer
import com.zendeno.integrations.idea.ContentKeys
import com.zendeno.integrations.idea.FrontendPanel
import com.zendeno.integrations.idea.ProfilerIcons
import com.zendeno.integrations.idea.ProfilingSession
import com.zendeno.integrations.idea.getToolWindow
import com.zendeno.integrations.idea.selectContent
import java.awt.BorderLayout
import javax.swing.JComponent

class RunnerSession(project: Project,
                    private val processHandler: ProcessHandler,
                    private val logConsoleManager: LogConsoleManagerBase,
                    private val runnerLayoutUi: RunnerLayoutUi) : ProfilingSession(project) {
    /**
     * Created when the session is built, so getSession can return its panel at any time.
     */
    private val zendenoTab = ZendeNoTab(this)

    /**
     * The session's view is the panel inside its own tab.
     */
    public override fun getSession() = zendenoTab.frontendPanel

    override fun stopProcess() {
        super.stopProcess()
        // After the base stop logic, the run's process is destroyed as well.
        processHandler.destroyProcess()
    }

    override fun addTabs() {
        val content = logConsoleManager.addAdditionalTabComponent(zendenoTab, ProfilerConstants.TOOL_NAME, ProfilerIcons.toolWindow())
        // The user cannot close the profiler tab by hand.
        content.isCloseable = false

        // A placeholder tab is added and removed right away.
        val dummy = DummyTab()
        logConsoleManager.addAdditionalTabComponent(dummy, "Dummy")
        logConsoleManager.removeAdditionalTabComponent(dummy)
    }

    override fun removeTabs() {
        super.removeTabs()
        // The base cleanup runs before the tab is removed.
        logConsoleManager.removeAdditionalTabComponent(zendenoTab)
    }

    public override fun isFinished(): Boolean {
        // True if either the base session or the underlying process has ended.
        return super.isFinished() || processHandler.isProcessTerminated
    }

    override fun runInToolWindow(function: () -> Unit) {
        val contentManager = getToolWindow(project).contentManager

        // Picks the tool window content whose run descriptor uses this session's runner layout.
        // Content without a descriptor never matches.
        val item = contentManager.contents.firstOrNull {
            val descriptor = it.getUserData(ContentKeys.runDescriptor())
            descriptor?.runnerLayoutUi == runnerLayoutUi
        }

        // If no content matches, function is not called.
        item?.let { selectContent(project, it, function) }
    }

    override fun isSupported() = true

    override fun selectZendeNoTab() {
        // Searches the runner layout's own content manager, not the tool window.
        val manager = runnerLayoutUi.contentManager
        // associateBy keeps one content per tab component, and the first one is selected. If no
        // ZendeNoTab is present, nothing changes.
        manager.contents
                .filter { ZendeNoTab::class.java.isAssignableFrom(it.component.javaClass) }
                .associateBy { it.component as ZendeNoTab }
                .values
                .firstOrNull()
                ?.let { manager.setSelectedContent(it, true) }
    }

    /**
     * An empty tab: no search, toolbar or focus target, and dispose does nothing. It serves as the
     * base for ZendeNoTab.
     */
    open class DummyTab : AdditionalTabComponent() {
        override fun dispose() {}
        /**
         * The subclass inherits this title.
         */
        override fun getTabTitle() = ProfilerConstants.TOOL_NAME
        override fun getSearchComponent(): JComponent? {
            return null
        }

        override fun getToolbarPlace(): String? {
            return null
        }

        override fun getToolbarContextComponent(): JComponent? {
            return null
        }

        override fun isContentBuiltIn() = false
        override fun getToolbarActions(): ActionGroup? {
            return null
        }

        override fun getPreferredFocusableComponent(): JComponent? {
            return null
        }
    }

    /**
     * The frontend panel fills the whole tab.
     */
    class ZendeNoTab(profilingSession: ProfilingSession) : DummyTab() {
        val frontendPanel = FrontendPanel(profilingSession)

        init {
            layout = BorderLayout()
            add(frontendPanel, BorderLayout.CENTER)
        }

        /**
         * Replaces the no-op dispose of DummyTab, so disposing the tab disposes its panel through
         * Disposer.
         */
        override fun dispose() {
            Disposer.dispose(frontendPanel)
        }
    }
}
