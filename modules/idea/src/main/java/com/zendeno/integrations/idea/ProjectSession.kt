/*
 * Tool window session for a project, whose panel is a single attach panel numbered with the
 * project's next attach number.
 */
package com.zendeno.integrations.idea

import com.intellij.openapi.project.Project

class ProjectSession(project: Project) : ToolWindowSession(project) {

    /**
     * Created once when the session is constructed, so the panel getter always returns this same
     * instance.
     */
    val attachSession = AttachSession(sessionId, project.nextAttachNumber(), this)

    override val panel: SessionPanel
        get() = attachSession

    override val isAvailable: Boolean
        get() = true
}
