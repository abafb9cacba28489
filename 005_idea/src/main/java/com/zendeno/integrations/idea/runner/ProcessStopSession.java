/*
 * Gives a profiling session control over a launched process through its ProcessHandler: stopping
 * the session destroys the process, and termination is asked of the same handler. Each session is
 * named after the current time in milliseconds when it is constructed.
 */
package com.zendeno.integrations.idea.runner;

import com.intellij.execution.process.ProcessHandler;
import com.intellij.openapi.project.Project;
import com.zendeno.integrations.idea.base.BaseProfilingSession;

import org.jetbrains.annotations.NotNull;

class ProcessStopSession extends BaseProfilingSession {

  private final ProcessHandler processHandler;

  ProcessStopSession(@NotNull Project project, @NotNull ProcessHandler processHandler) {
    super(String.valueOf(System.currentTimeMillis()), project);
    this.processHandler = processHandler;
  }

  @Override
  protected void stopProcess() {
    processHandler.destroyProcess();
  }

  @Override
  protected boolean isProcessTerminated() {
    return processHandler.isProcessTerminated();
  }
}
