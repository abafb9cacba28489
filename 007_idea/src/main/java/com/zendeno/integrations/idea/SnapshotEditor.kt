/*
 * Placeholder file editor for snapshot files that shows only a centred label pointing to the
 * ZendeNo tool window. Most FileEditor methods are no-ops reporting an unmodified, valid editor
 * without state, listeners or location. The first time its tab is selected, it schedules closing
 * itself and, if allowed for the project, opening the file as a snapshot in the profiler instead.
 */
package com.zendeno.integrations.idea

import com.intellij.codeHighlighting.BackgroundEditorHighlighter
import com.intellij.ide.structureView.StructureViewBuilder
import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.application.ModalityState
import com.intellij.openapi.fileEditor.FileEditor
import com.intellij.openapi.fileEditor.FileEditorLocation
import com.intellij.openapi.fileEditor.FileEditorManager
import com.intellij.openapi.fileEditor.FileEditorState
import com.intellij.openapi.fileEditor.FileEditorStateLevel
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.Key
import com.intellij.openapi.vfs.VfsUtilCore
import com.intellij.openapi.vfs.VirtualFile
import java.awt.EventQueue
import java.beans.PropertyChangeListener
import javax.swing.JComponent
import javax.swing.JLabel
import javax.swing.JPanel
import net.miginfocom.swing.MigLayout

class SnapshotEditor(val project: Project, private val snapshotFile: VirtualFile) : FileEditor {

    /**
     * Set on the first selectNotify, so the close-and-open sequence is scheduled at most once per
     * editor.
     */
    private var opened = false

    fun createPanel(): JPanel = JPanel().apply {
        // Push gaps on both sides of the single column and row centre the label both ways.
        layout = MigLayout("", "push[]push", "push[]push")
        add(JLabel("Please use the ZendeNo tool window"))
    }

    /**
     * Built once, so every call returns the panel shown in the tab.
     */
    private val panel = createPanel()

    override fun getComponent(): JComponent = panel

    override fun getPreferredFocusedComponent(): JComponent? = null

    override fun getName(): String = "ZendeNo"

    override fun getState(level: FileEditorStateLevel): FileEditorState = FileEditorState.INSTANCE

    override fun setState(state: FileEditorState) {}

    override fun isModified(): Boolean = false

    override fun isValid(): Boolean = true

    override fun deselectNotify() {}

    override fun addPropertyChangeListener(listener: PropertyChangeListener) {}

    override fun removePropertyChangeListener(listener: PropertyChangeListener) {}

    override fun getBackgroundHighlighter(): BackgroundEditorHighlighter? = null

    override fun getCurrentLocation(): FileEditorLocation? = null

    override fun getStructureViewBuilder(): StructureViewBuilder? = null

    override fun <T : Any?> getUserData(key: Key<T>): T? = null

    override fun <T : Any?> putUserData(key: Key<T>, value: T?) {}

    override fun dispose() {}

    override fun selectNotify() {
        if (!opened) {
            ApplicationManager.getApplication().invokeLater({
                // close the editor and open the snapshot in ZendeNo instead

                val manager = FileEditorManager.getInstance(project)
                // The file is closed only when this is its sole editor, so other editors of the
                // same file stay open.
                if (manager.getEditors(snapshotFile).size == 1) {
                    manager.closeFile(snapshotFile)
                }
                // When shouldOpenSnapshot returns false, nothing is loaded.
                if (FileChooserUtil.shouldOpenSnapshot(project)) {
                    // Loading is queued as a later AWT event, after this close has run.
                    EventQueue.invokeLater {
                        val snapshot = VfsUtilCore.virtualToIoFile(snapshotFile)
                        openSnapshot(snapshot, project)
                    }
                }
            }, ModalityState.defaultModalityState())
            opened = true
        }
    }

}
