/*
 * Reports errors by logging them and then showing an error dialog on the UI thread.
 */
package com.zendeno.integrations.idea

import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.ui.Messages
import com.zendeno.integrations.handlers.ErrorHandler

class ErrorReporter : ErrorHandler {
    override fun showError(message: String, optional: Exception?) {
        logMessage(message, optional)
        // The dialog is queued with invokeLater, so showError can be called from any thread and
        // returns before the dialog appears.
        ApplicationManager.getApplication().invokeLater {
            Messages.showErrorDialog(composeMessage(message, optional), "ZendeNo Error")
        }
    }

    /**
     * Yields the header alone, or the header plus ": " and the exception's toString, e.g. "Save
     * failed: java.io.IOException: disk full".
     */
    private fun composeMessage(header: String, optional: Exception?): String {
        val buffer = StringBuilder(header)
        if (optional != null) {
            buffer.append(": ").append(optional)
        }

        return buffer.toString()
    }
}
