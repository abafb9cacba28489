/*
 * A profiling session for one project that hands the project's location hash and the project to
 * the base session. It counts as expired once the project is disposed, and release does nothing.
 */
package com.zendeno.integrations.idea.attach;

import com.intellij.openapi.project.Project;
import com.zendeno.integrations.idea.base.BaseProfilingSession;

import org.jetbrains.annotations.NotNull;

class AttachSession extends BaseProfilingSession {

    AttachSession(@NotNull Project project) {
        super(project.getLocationHash(), project);
    }

    @Override
    protected void release() {
    }

    @Override
    protected boolean isExpired() {
        return getProject().isDisposed();
    }
}
