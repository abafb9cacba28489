/*
 * Toolbar toggle that switches one recording type on or off in the panel's session by building a
 * SetRecordingCommand. Turning CPU or MEMORY on while the other is checked first asks the user,
 * and choosing Cancel yields no command.
 */
package com.zendeno.integrations.idea

import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.ui.Messages
import com.intellij.util.ui.UIUtil
import com.zendeno.integrations.commands.Command
import com.zendeno.integrations.commands.RecordingType
import com.zendeno.integrations.commands.SetRecordingCommand

class RecordingItem(val recordingType: RecordingType)
	: SessionToggleAction("${recordingType.verbose.capitalize()} recording", "Toggle ${recordingType.verbose} recording", getRecordingIcon(recordingType)) {
	override fun createCommand(frontendPanel: FrontendPanel, selected: Boolean): Command? = createRecordingCommand(frontendPanel, selected)

	fun createRecordingCommand(frontendPanel: FrontendPanel, selected: Boolean): SetRecordingCommand? {
		// Only enabling is checked. Turning a recording off never prompts.
		if (selected && !canRecord(frontendPanel)) {
			// When no command is returned, SessionToggleAction keeps its old state. The deferred
			// refresh redraws the toolbar so the button shows that state again.
			ApplicationManager.getApplication().invokeLater { frontendPanel.toolbar.updateActionsImmediately() }
			return null
		}
		return SetRecordingCommand(frontendPanel.session.sessionId, recordingType, selected)
	}

	private fun canRecord(frontendPanel: FrontendPanel): Boolean {
		return when (recordingType) {
			// Example: with MEMORY checked, turning CPU on shows the dialog. Cancel returns false,
			// so nothing is sent and CPU stays unselected.
			RecordingType.CPU -> confirmConcurrentRecording(frontendPanel, RecordingType.MEMORY)
			RecordingType.MEMORY -> confirmConcurrentRecording(frontendPanel, RecordingType.CPU)
			else -> true
		}
	}

	private fun confirmConcurrentRecording(frontendPanel: FrontendPanel, recordingType: RecordingType): Boolean {
		// A missing item for that type, or an unchecked one, counts as no conflict and returns
		// true without a dialog.
		val item: RecordingItem? = frontendPanel.recordingItems[recordingType]
		return if (item?.isChecked == true) {
			Messages.showOkCancelDialog(
					"It is not recommended to record CPU and allocation data at the same time,\n" +
							"because measured times can be heavily distorted.\n\n" +
							"Do you want to continue?",
					"ZendeNo", "Proceed", "Cancel", UIUtil.getQuestionIcon()) == Messages.OK
		} else
			true
	}
}
