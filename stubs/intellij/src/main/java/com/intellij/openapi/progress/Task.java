// Stands in for IntelliJ's com.intellij.openapi.progress.Task (kotlin-compiler's copy has no queue()).
package com.intellij.openapi.progress;

import com.intellij.openapi.project.Project;
import com.intellij.util.concurrency.AppExecutorUtil;

/** A task with progress: a modal one runs at once on the calling thread, a background one on a pooled thread. */
public abstract class Task implements Progressive {
    protected final Project myProject;
    protected String myTitle;
    private final boolean canBeCancelled;

    private Task(Project project, String title, boolean canBeCancelled) {
        this.myProject = project;
        this.myTitle = title;
        this.canBeCancelled = canBeCancelled;
    }

    public final Project getProject() {
        return myProject;
    }

    public final String getTitle() {
        return myTitle;
    }

    public final boolean isCancellable() {
        return canBeCancelled;
    }

    public abstract boolean isModal();

    public final void queue() {
        Runnable work = () -> {
            ProgressIndicator indicator = new EmptyProgressIndicator();
            ProgressManager.getInstance().runProcess(() -> run(indicator), indicator);
        };
        if (isModal()) {
            work.run();
        } else {
            AppExecutorUtil.getAppExecutorService().execute(work);
        }
    }

    public abstract static class Modal extends Task {
        public Modal(Project project, String title, boolean canBeCancelled) {
            super(project, title, canBeCancelled);
        }

        @Override
        public final boolean isModal() {
            return true;
        }
    }

    public abstract static class Backgroundable extends Task {
        public Backgroundable(Project project, String title, boolean canBeCancelled, PerformInBackgroundOption backgroundOption) {
            super(project, title, canBeCancelled);
        }

        public Backgroundable(Project project, String title, boolean canBeCancelled) {
            super(project, title, canBeCancelled);
        }

        @Override
        public final boolean isModal() {
            return false;
        }
    }
}
