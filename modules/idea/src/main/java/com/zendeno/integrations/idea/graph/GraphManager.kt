/*
 * Holds the project's current graph mapper as a project service and reacts when it is replaced.
 * Assigning a different graph rebuilds the editors set under a read action and tells each
 * session's view about the new graph. Any assignment restarts code analysis for the project, even
 * when the value does not change. The init block subscribes a DaemonListener to daemon events on a
 * connection bound to this Disposable, so the subscription ends when this object is disposed, even
 * though dispose itself is empty.
 */
package com.zendeno.integrations.idea.graph

import com.intellij.codeInsight.daemon.DaemonCodeAnalyzer
import com.intellij.openapi.Disposable
import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.components.ServiceManager
import com.intellij.openapi.editor.ex.EditorEx
import com.intellij.openapi.fileEditor.FileEditorManager
import com.intellij.openapi.fileEditor.TextEditor
import com.intellij.openapi.project.Project
import com.zendeno.annotations.ZendeNoInternal
import com.zendeno.integrations.idea.SessionManager

@ZendeNoInternal
class GraphManager(val project: Project) : Disposable {
    
    companion object {
        fun getInstance(project: Project): GraphManager = ServiceManager.getService(project, GraphManager::class.java)
    }

    var graph: GraphPsiMapper? = null
        set(newValue) {
            // The comparison uses equals, so assigning an equal mapper skips the editor refresh
            // and the view notifications.
            val graphChanged = newValue != field
            field = newValue
            if (graphChanged) {
                ApplicationManager.getApplication().runReadAction(Runnable {
                    // The set becomes the text editors open now, read under a read action, so
                    // editors closed since the last change drop out; the set type drops duplicates.
                    editors = FileEditorManager.getInstance(project).allEditors.filterIsInstance<TextEditor>().map { it.editor }.filterIsInstanceTo<EditorEx, MutableSet<EditorEx>>(mutableSetOf())
                })
                SessionManager.getInstance().getSessions().forEach {
                    it.view.onGraphChanged(newValue)
                }
            }
            // This line is outside the if, so reassigning the same graph still restarts analysis
            // and refreshes its results.
            DaemonCodeAnalyzer.getInstance(project).restart()
        }

    internal var editors: MutableSet<EditorEx> = mutableSetOf()

    init {
        val messageBusConnection = project.messageBus.connect(this)
        messageBusConnection.subscribe(DaemonCodeAnalyzer.DAEMON_EVENT_TOPIC, DaemonListener(this))
    }
    
    override fun dispose() {
    }
}
