/*
 * Holds the request id and IntelliJ project of one session, and makes subclasses say whether their
 * process has ended and how to stop it. The constructor refuses null for either value, so both
 * getters can promise non-null results. The navigators in this package fetch a session from the
 * registry by request id and navigate inside its project.
 */
package com.zendeno.integrations.idea.base;

import com.intellij.openapi.project.Project;

import org.jetbrains.annotations.NotNull;

public abstract class BaseSessionHandler {

    private final String requestId;
    private final Project project;

    protected BaseSessionHandler(@NotNull String requestId, @NotNull Project project) {
        if (requestId == null) {
            throw new IllegalArgumentException("".intern());
        }

        if (project == null) {
            throw new IllegalArgumentException("".intern());
        }

        this.requestId = requestId;
        this.project = project;
    }

    @NotNull
    String getRequestId() {
        if (requestId == null) {
            throw new IllegalStateException("".intern());
        }

        return requestId;
    }

    @NotNull
    protected Project getProject() {
        if (project == null) {
            throw new IllegalStateException("".intern());
        }

        return project;
    }

    protected abstract boolean isProcessTerminated();
    protected abstract void stopProcess();

    /**
     * Shared across the package; the error reporter and the navigation search methods read it and
     * change their control flow when it is set.
     */
    public static boolean debug = false;
}
