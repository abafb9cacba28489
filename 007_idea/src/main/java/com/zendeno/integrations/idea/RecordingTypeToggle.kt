/*
 * Toggle for one recording type, sending a SetRecordingCommand when it is switched on or off.
 * Switching CPU or MEMORY on while the other is selected first asks the user to confirm, since
 * both together distort measured times. Declining yields no command and schedules a toolbar
 * refresh, so the checkbox shows the unchanged stored state again.
 */
package com.zendeno.integrations.idea

import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.ui.Messages
import com.intellij.util.ui.UIUtil
import com.zendeno.integrations.commands.Command
import com.zendeno.integrations.commands.RecordingType
import com.zendeno.integrations.commands.SetRecordingCommand

class RecordingTypeToggle(val recordingType: RecordingType) : RecordingToggleAction(
        recordingType.verbose.capitalize() + " recording",
        "Toggle ${recordingType.verbose} recording",
        RecordingIcons.getRecordingIcon(recordingType)) {

    fun createRecordingCommand(frontendPanel: FrontendPanel, state: Boolean): SetRecordingCommand? {
        // Only switching on is checked, and switching off always yields a command. For example,
        // enabling CPU while MEMORY is selected and pressing Cancel returns null.
        if (state && !confirmRecording(frontendPanel)) {
            // update to undo the selection on the UI
            ApplicationManager.getApplication().invokeLater(ActionsUpdateTask(frontendPanel))
            return null
        } else {
            return SetRecordingCommand(frontendPanel.session.sessionId, recordingType, state)
        }
    }

    override fun buildCommand(frontendPanel: FrontendPanel, state: Boolean): Command? = createRecordingCommand(frontendPanel, state)

    private fun confirmRecording(frontendPanel: FrontendPanel): Boolean {
        return when (recordingType) {
            RecordingType.CPU -> confirmConflict(frontendPanel, RecordingType.MEMORY)
            RecordingType.MEMORY -> confirmConflict(frontendPanel, RecordingType.CPU)
            else -> true
        }
    }

    private fun confirmConflict(frontendPanel: FrontendPanel, type: RecordingType): Boolean {
        val item = frontendPanel.typeItems[type]
        // With no item for the other type, or with that item unselected, there is no conflict and
        // the change goes ahead.
        if (item != null && item.selected) {
            // OK is the "Proceed" button; any other result, including Cancel, refuses the change.
            return Messages.showOkCancelDialog("It is not recommended to record CPU and allocation data at the same time,\n" +
                    "because measured times can be distorted significantly.\n\n" +
                    "Do you want to continue?", "ZendeNo", "Proceed", "Cancel", UIUtil.getQuestionIcon()) == Messages.OK
        }
        return true
    }

}
