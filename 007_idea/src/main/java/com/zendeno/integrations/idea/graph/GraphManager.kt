package com.zendeno.integrations.idea.graph

import com.intellij.codeInsight.daemon.DaemonCodeAnalyzer
import com.intellij.openapi.Disposable
import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.components.ServiceManager
import com.intellij.openapi.editor.ex.EditorEx
import com.intellij.openapi.fileEditor.FileEditorManager
import com.intellij.openapi.fileEditor.TextEditor
import com.intellij.openapi.project.Project
import com.zendeno.annotations.PluginComponent
import com.zendeno.integrations.idea.SessionManager

@PluginComponent
class GraphManager(val project: Project): Disposable {
    var graphMode: GraphSession? = null
        set(value) {
            // Only a real change queues editors and updates session panels. The daemon restart
            // below runs on every assignment.
            val changed=(value != field)
            field=value
            if(changed) {
                // Open editors are only queued here: the queue becomes the editors open now, so
                // editors closed since the last change drop out. Each is reinitialised after a
                // later highlighting pass finishes while it is the selected editor.
                ApplicationManager.getApplication().runReadAction(Runnable {
                    editors = FileEditorManager.getInstance(project).allEditors
                            .filterIsInstance<TextEditor>()
                            .map { it.editor }
                            .filterIsInstanceTo<EditorEx, MutableSet<EditorEx>>(mutableSetOf())
                })
                for (session in SessionManager.getInstance().allSessions) {
                    (session.frontendPanel).setGraphSession(value)
                }
            }
            DaemonCodeAnalyzer.getInstance(project).restart()
        }

    private var editors: MutableSet<EditorEx> = mutableSetOf()

    init {
        // The connection is bound to this service, so the subscription ends when the service is
        // disposed.
        project.messageBus.connect(this).subscribe(DaemonCodeAnalyzer.DAEMON_EVENT_TOPIC, object: DaemonCodeAnalyzer.DaemonListener {
            override fun daemonFinished() {
                ApplicationManager.getApplication().invokeLater {
                    val ed = FileEditorManager.getInstance(project).selectedTextEditor as? EditorEx
                    // remove() both tests and dequeues, so a queued editor is reinitialised once
                    // per mode change. Editors never selected stay queued until the next change.
                    if(ed != null && editors.remove(ed)) {
                        ed.reinitSettings()
                    }
                }
            }
        })
    }

    override fun dispose() {
    }

    companion object {
        fun getInstance(project: Project): GraphManager =
            ServiceManager.getService(project, GraphManager::class.java)
    }
}
