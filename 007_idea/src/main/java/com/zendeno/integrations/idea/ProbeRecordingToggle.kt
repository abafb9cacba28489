/*
 * Toggle for recording one probe: each change builds a SetProbeRecordingCommand with the panel's
 * session id, the probe name and the new state, and it is never refused.
 */
package com.zendeno.integrations.idea

import com.zendeno.integrations.commands.Command
import com.zendeno.integrations.commands.ProbeDescriptor
import com.zendeno.integrations.commands.SetProbeRecordingCommand

class ProbeRecordingToggle(val probe: ProbeDescriptor) : RecordingToggleAction(probe.description) {

    fun createRecordingCommand(frontendPanel: FrontendPanel, state: Boolean): SetProbeRecordingCommand = SetProbeRecordingCommand(frontendPanel.session.sessionId, probe.probeName, state)

    override fun buildCommand(frontendPanel: FrontendPanel, state: Boolean): Command? = createRecordingCommand(frontendPanel, state)

}
