/*
 * A session shown as a tab of the project's tool window, with its panel as the content and the
 * panel's frontend as the view. start creates the tab, links it to the panel, marks it as not
 * reusable for run content and activates it. showInToolWindow only reselects that tab while it
 * exists, and onReload removes it.
 */
package com.zendeno.integrations.idea

import com.intellij.execution.ui.RunContentDescriptor
import com.intellij.openapi.project.Project

abstract class ToolWindowSession(project: Project) : ToolSession(project) {

    abstract val panel: SessionPanel

    override fun showInToolWindow(runOnShow: (() -> Unit)?) {
        ToolWindowPanels.findPanelContent(panel, project)?.let {
            selectAndActivate(project, it.second, runOnShow)
        }
    }

    override fun selectSessionTab() {}

    override val view: FrontendPanel
        get() = panel.contentPanel

    override fun start() {
        val contentManager = getToolWindow(project).contentManager
        val content = contentManager.factory.createContent(panel, panel.panelTitle, false)
        panel.content = content
        contentManager.addContent(content)
        content.putUserData(RUN_CONTENT_DESCRIPTOR_KEY, object : RunContentDescriptor(null, null, panel, panel.panelTitle) {
            override fun isContentReuseProhibited() = true
        })
        selectAndActivate(project, content)
    }

    override fun onReload() {
        super.onReload()
        panel.removeFromToolWindow()
    }
}
