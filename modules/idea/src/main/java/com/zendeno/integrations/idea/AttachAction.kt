package com.zendeno.integrations.idea

import com.intellij.openapi.actionSystem.AnAction
import com.intellij.openapi.actionSystem.AnActionEvent

/**
 * Attaches ZendeNo to a running JVM for the project of the event.
 */
class AttachAction : AnAction("Attach to JVM", "Attach ZendeNo to a running JVM", attach18) {
    companion object {
        const val actionId = "ZendeNo.Attach"
    }

    override fun actionPerformed(e: AnActionEvent) = attach(e)
}
