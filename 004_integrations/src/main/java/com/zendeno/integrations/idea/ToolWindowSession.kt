package com.zendeno.integrations.idea

import com.intellij.execution.ui.RunContentDescriptor
import com.intellij.openapi.project.Project

abstract class ToolWindowSession(project: Project) : ToolSession(project) {

    abstract val panel: SessionPanel

    /**
     * Does nothing once the panel is no longer in the tool window.
     */
    override fun showInToolWindow(onContentRemove: () -> Unit) {
        ToolWindowPanels.findPanelContent(panel, project)?.let {
            ContentHelper.activateContent(project, it.second, onContentRemove)
        }
    }

    override fun hide() {}

    override val view: FrontendPanel
        get() = panel.contentPanel

    override fun start() {
        val contentManager = ContentHelper.getToolWindow(project).contentManager
        val content = contentManager.factory.createContent(panel, panel.getPanelTitle(), false)
        panel.setContent(content)
        contentManager.addContent(content)
        // Reuse is prohibited so the platform does not hand this tab to another run.
        content.putUserData(ContentKeys.getDescriptorKey(), object : RunContentDescriptor(null, null, panel, panel.getPanelTitle()) {
            override fun isContentReuseProhibited() = true
        })
        ContentHelper.activateContent(project, content)
    }

    /**
     * The base reload runs before the panel leaves the tool window.
     */
    override fun onReload() {
        super.onReload()
        panel.removeFromToolWindow()
    }
}
