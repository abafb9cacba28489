/*
 * Toolbar toggle for one probe. It takes its text from the probe description and turns each toggle
 * into a SetProbeRecordingCommand for the panel's session and the probe's name.
 */
package com.zendeno.integrations.idea

import com.zendeno.integrations.commands.Command
import com.zendeno.integrations.commands.ProbeDescriptor
import com.zendeno.integrations.commands.SetProbeRecordingCommand

class ProbeItem(val probeDescriptor: ProbeDescriptor) : SessionToggleAction(probeDescriptor.description) {
	override fun createCommand(frontendPanel: FrontendPanel, selected: Boolean): Command = createProbeCommand(frontendPanel, selected)

	/**
	 * Never returns null, so every toggle that has a panel updates the selected state.
	 */
	fun createProbeCommand(frontendPanel: FrontendPanel, selected: Boolean) = SetProbeRecordingCommand(frontendPanel.session.sessionId, probeDescriptor.probeName, selected)
}
