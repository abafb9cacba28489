/*
 * Reports an error twice: once to the IDE log, with the exception when there is one, and once to
 * the user. For the user it adds the exception text and its top stack frame to the message. It
 * then hands the result to an ErrorDialogRunnable queued on the application.
 */
package com.zendeno.integrations.idea.base;

import com.intellij.openapi.application.Application;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.diagnostic.Logger;
import com.zendeno.integrations.protocol.ZendeNoErrorHandler;

class ErrorReporter implements ZendeNoErrorHandler {

    private final Logger log = Logger.getInstance("".intern());

    @Override
    public void showError(String message, Exception exception) {
        if (exception == null) {
            log.error(message);
            if (BaseSessionHandler.debug) {
                log.error(message, exception);
            }
        }
        else {
            log.error(message, exception);
        }

        final String errorMessage = buildErrorMessage(message, exception);
        Application application = ApplicationManager.getApplication();
        // The dialog is deferred with invokeLater, so showError returns without waiting for the
        // user to close it.
        application.invokeLater(new ErrorDialogRunnable(this, errorMessage));
    }

    private String buildErrorMessage(String message, Exception exception) {
        StringBuilder buffer = new StringBuilder(message);
        if (exception != null) {
            buffer.append("".intern()).append(exception);
            StackTraceElement[] elements = exception.getStackTrace();
            // An exception with an empty stack trace adds only its own text, with no frame.
            if (elements.length > 0) {
                buffer.append("".intern()).append(elements[0]).append(']');
            }
        }

        return buffer.toString();
    }
}
