package com.zendeno.integrations.idea.graph

import com.intellij.codeInsight.daemon.DaemonCodeAnalyzer
import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.editor.ex.EditorEx
import com.intellij.openapi.fileEditor.FileEditorManager

/**
 * Reinitialises an editor queued by a graph change once a highlighting pass has finished while it
 * is the selected editor.
 */
class DaemonListener(private val graphManager: GraphManager) : DaemonCodeAnalyzer.DaemonListener {
    override fun daemonFinished() {
        ApplicationManager.getApplication().invokeLater {
            val editor = FileEditorManager.getInstance(graphManager.project).selectedTextEditor as? EditorEx
            // remove() both tests and dequeues, so a queued editor is reinitialised once per graph
            // change. Editors never selected stay queued.
            if (editor != null && graphManager.editors.remove(editor)) {
                editor.reinitSettings()
            }
        }
    }
}
