/*
 * Carries a prepared message to the IDE error dialog, whose title comes from a message key lookup.
 * This lets the reporter queue the dialog with invokeLater instead of opening it on the calling
 * thread.
 */
package com.zendeno.integrations.idea.base;

import com.intellij.openapi.ui.Messages;
import com.zendeno.integrations.idea.util.MessageUtil;

/**
 * Shows a generic error dialog.
 */
class ErrorDialogRunnable implements Runnable {

    final ErrorReporter reporter;
    final String message;

    ErrorDialogRunnable(ErrorReporter reporter, String message) {
        this.reporter = reporter;
        this.message = message;
    }

    @Override
    public void run() {
        Messages.showErrorDialog(message, MessageUtil.getMessage(titleKey));
    }

    private static final String titleKey = "".intern();
}
