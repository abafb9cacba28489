/*
 * Shows a profiling session inside a tab of the project's tool window, with the tab's panel
 * supplied by subclasses. attachContent wraps that panel in a Content, links the two both ways,
 * registers the tab and activates it. reattach and onActivate later find or show that same tab
 * again.
 */
package com.zendeno.integrations.idea

import com.intellij.execution.ui.RunContentDescriptor
import com.intellij.openapi.project.Project

abstract class RemoteSessionPanel(project:Project) : ProfilingSession(project) {

    abstract val panel: SessionTabPanel

    override fun onStop() {

    }

    override fun getToolbar(): FrontendPanel? {
        return panel.frontendPanel
    }

    override fun attachContent() {
        val contentManager = getToolWindow(project).contentManager
        val content = contentManager.factory.createContent(panel, panel.title, false)

        // The panel's close action removes the tab through this field, so it must be set before
        // the tab can be closed.
        panel.content = content

        contentManager.addContent(content)
        // Returning true from isContentReuseProhibited keeps this tab from being reused for other
        // run content.
        content.putUserData(ContentKeys.descriptorKey(), object : RunContentDescriptor(null, null, panel, panel.title) {
            override fun isContentReuseProhibited(): Boolean {
                return true
            }
        })

        activateContent(project, content)
    }



    override fun reattach(function: () -> Unit) {
        // The tab is matched by panel id; if no such tab is open, function is never run.
        findTabPair(panel, project)?.also {
            (_, content) -> activateContent(project, content,  function)
        }
    }



    override public fun onActivate() {
        super.onActivate()

       panel.showTab()
    }
}
