/*
 * Names a session panel after its attach number, such as "Attach #2".
 */
package com.zendeno.integrations.idea

class AttachSession(id: String, val attachNumber: Int, session: ProjectSession) : SessionPanel(id, "Attach #$attachNumber", session)
