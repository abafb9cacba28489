/*
 * Base toolbar toggle that turns a selection change into a command sent over the session manager's
 * command bridge, with subclasses building the command.
 */
package com.zendeno.integrations.idea

import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.actionSystem.ToggleAction
import com.zendeno.integrations.commands.Command
import javax.swing.Icon

abstract class RecordingToggleAction(text: String, description: String? = null, icon: Icon? = null) : ToggleAction(text, description, icon) {

    var selected = false

    abstract fun buildCommand(frontendPanel: FrontendPanel, state: Boolean): Command?

    override fun isSelected(e: AnActionEvent): Boolean = selected

    override fun setSelected(e: AnActionEvent, state: Boolean) {
        val session = e.getData(ProfilerSession.key) ?: return
        val command = buildCommand(session.frontendPanel, state)
        // A null command means the subclass refused the change, so the stored selection stays and
        // nothing is sent.
        if (command != null) {
            selected = state
            SessionManager.instance.commandBridge.send(command)
        }
    }

    override fun update(e: AnActionEvent) {
        super.update(e)

        val session = e.getData(ProfilerSession.key) ?: return
        // These toggles are enabled only while the session records.
        e.presentation.isEnabled = session.isRecording
    }

}
