/*
 * Defines a separate "Profile" executor beside Run and Debug. It supplies the id, texts, icons and
 * tool window id that the platform uses to show the action and place its output.
 */
package com.zendeno.integrations.idea.runner

import com.intellij.execution.Executor
import com.intellij.openapi.util.IconLoader
import com.zendeno.annotations.ZendeNoInternal
import com.zendeno.integrations.idea.icon13
import com.zendeno.integrations.idea.icon18
import javax.swing.Icon

/**
 * Executor for the "Profile" command
 */
@ZendeNoInternal
class ProfilerExecutor: Executor() {

    override fun getId(): String {
        return ID
    }

    override fun getDescription(): String {
        return "Profile selected configuration with ZendeNo"
    }

    override fun getIcon(): Icon {
        return icon18
    }

    override fun getToolWindowIcon(): Icon {
        return icon13
    }

    override fun getDisabledIcon(): Icon {
        // The disabled look is a transparent copy of the small tool window icon.
        return IconLoader.getTransparentIcon(toolWindowIcon)
    }

    override fun getToolWindowId(): String {
        return "ZendeNo"
    }

    override fun getActionName(): String {
        return "ZendeNo"
    }

    override fun getContextActionId(): String {
        return "ZendeNo.context"
    }

    override fun getStartActionText(): String {
        // The ampersand makes P the mnemonic in the menu text.
        return "&Profile"
    }

    override fun getHelpId(): String? {
        return null
    }

    companion object {
        /**
         * getId returns this value, and the tool window id and action name use the same string.
         */
        const val ID = "ZendeNo"
    }
}
