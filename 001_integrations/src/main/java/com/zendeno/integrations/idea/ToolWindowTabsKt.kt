/*
 * Finds session tabs in the project's tool window by checking each Content's component type, then
 * disposes them or reuses one. runCommand is the entry point: an open tab with the same session id
 * is activated and shown, otherwise SessionManager starts the session.
 */
package com.zendeno.integrations.idea

import com.intellij.openapi.project.Project
import com.intellij.openapi.util.Disposer
import com.intellij.ui.content.Content
import com.zendeno.integrations.commands.AbstractProfilingCommand

fun disposeAll(project: Project) {
    // Only the panels are disposed; their Content entries are not removed here.
    val tabs = getToolWindow(project).contentManager.contents.filter {SessionTabPanel::class.java.isAssignableFrom(it.component.javaClass)}
            .associateBy { it.component as SessionTabPanel }
    for(disposable in tabs.keys) {
        Disposer.dispose(disposable)
    }
}

private inline fun <reified T : SessionTabPanel> findTab(project: Project): Map<T, Content> {
    // isAssignableFrom lets subclasses of T match as well as T itself.
    return getToolWindow(project).contentManager.contents.filter {T::class.java.isAssignableFrom(it.component.javaClass)}
            .associateBy { it.component as T }
}

// finds the open tab showing the same session id as the given tab
private fun findMatchingTab(tab: SessionTabPanel, project: Project): Pair<SessionTabPanel, Content>? {
    val tabs = getToolWindow(project).contentManager.contents.filter {SessionTabPanel::class.java.isAssignableFrom(it.component.javaClass)}
            .associateBy { it.component as SessionTabPanel }

    // Returns the first tab in content order with an equal id, which may be the given tab itself;
    // with tabs of ids a and b and a given id of b, the second is returned.
    return tabs.entries.firstOrNull {it.key.id == tab.id }?.let { Pair(it.key, it.value)}
}

fun runCommand(request: AbstractProfilingCommand, session: RemoteSessionPanel) {
    val project = session.project

    // also returns the found pair, so startSession runs only when no matching tab exists.
    findMatchingTab(session.panel, project)?.also {
    (tab, content) -> activateContent(project, content,  {tab.frontendPanel.showTab()})
    } ?: SessionManager.instance.startSession(request, session)
}

fun findTabPair(tab: SessionTabPanel, project:Project): Pair<SessionTabPanel, Content>? = findMatchingTab(tab, project)
