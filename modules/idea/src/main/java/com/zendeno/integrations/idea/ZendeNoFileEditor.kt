/*
 * Editor used when a snapshot is opened as a file. Its tab holds only a label pointing to the tool
 * window. The first time the tab is selected, the editor closes the file and opens the snapshot in
 * the tool window instead. The other FileEditor members return fixed values or do nothing, so the
 * editor keeps no state, no highlighter and no user data.
 */
package com.zendeno.integrations.idea

import com.intellij.openapi.fileEditor.FileEditor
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

class ZendeNoFileEditor(val project: Project, val file: VirtualFile)
	: FileEditor {
	private var notified = false

	/**
	 * Built on the first call, so every call returns the panel shown in the tab.
	 */
	private val panel by lazy { buildPanel() }

	override fun getComponent(): JComponent = panel

	override fun getPreferredFocusedComponent(): Nothing? = null

	override fun getName(): String = "ZendeNo"

	override fun getState(level: FileEditorStateLevel): FileEditorState = FileEditorState.INSTANCE

	override fun setState(state: FileEditorState) {}

	override fun isValid() = true

	override fun selectNotify() {
		// Runs only on the first selection. The notified flag is set at once, before the queued
		// work runs, so a second selection cannot queue the work again.
		if (!notified) {
			EventQueue.invokeLater {
				val editorManager = FileEditorManager.getInstance(project)
				// The file is closed only when this is its sole open editor.
				if (editorManager.getEditors(file).size == 1) {
					editorManager.closeFile(file)
				}
				if (ensureConfigured(project)) {
					// The snapshot is opened in a later event, queued after the close step.
					EventQueue.invokeLater { openSnapshot(VfsUtilCore.virtualToIoFile(file), project) }
				}
			}
			notified = true
		}
	}

	fun buildPanel() = JPanel().apply {
		// The push gaps on both axes center the label in the tab.
		layout = MigLayout("", "push[]push", "push[]push")
		add(JLabel("Please use the ZendeNo tool window"))
	}

	fun getNoBackgroundHighlighter(): Nothing? = null

	fun <T : Any?> getNoUserData(key: Key<T>): Nothing? = null

	override fun addPropertyChangeListener(listener: PropertyChangeListener) {}

	override fun deselectNotify() {}

	override fun dispose() {}

	override fun isModified() = false

	override fun removePropertyChangeListener(listener: PropertyChangeListener) {}

	override fun <T : Any?> getUserData(key: Key<T>) = getNoUserData(key)

	override fun <T : Any?> putUserData(key: Key<T>, value: T?) {}

	override fun getCurrentLocation(): Nothing? = null

	override fun getBackgroundHighlighter() = getNoBackgroundHighlighter()

	override fun getStructureViewBuilder(): Nothing? = null
}
