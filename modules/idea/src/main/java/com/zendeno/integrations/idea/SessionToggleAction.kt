/*
 * Base toggle that keeps its own selected flag. It turns each user toggle into a command from
 * createCommand and sends that command through the session manager's controller.
 */
package com.zendeno.integrations.idea

import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.actionSystem.ToggleAction
import com.zendeno.integrations.commands.Command
import javax.swing.Icon

abstract class SessionToggleAction(text: String, description: String? = null,
																					 icon: Icon? = null)
	: ToggleAction(text, description, icon) {
	private var selected = false

	abstract fun createCommand(frontendPanel: FrontendPanel, selected: Boolean): Command?

	override fun isSelected(e: AnActionEvent?) = selected

	override fun setSelected(e: AnActionEvent?, state: Boolean) {
		// When the event context has no session panel, the toggle is ignored and the flag stays as
		// it was.
		val frontendPanel = e?.getData(ToolSession.sessionKey)?.view ?: return
		val command = createCommand(frontendPanel, state)
		// A null command means the change was refused, so the flag stays unchanged and nothing is
		// sent.
		if (command != null) {
			selected = state
			SessionManager.getInstance().controller.send(command)
		}
	}

	override fun update(e: AnActionEvent) {
		super.update(e)
		val toolSession = e.getData(ToolSession.sessionKey)
		if (toolSession != null) {
			// The action is disabled while the session is inactive. With no session in the
			// context, the enabled state from super is kept.
			e.presentation.isEnabled = toolSession.isActive
		}
	}

	/**
	 * Setting this changes only the local flag and sends no command.
	 */
	var isChecked: Boolean
		get() = isSelected(null)
		set(checked) {
			selected = checked
		}
}
