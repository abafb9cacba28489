// Stands in for IntelliJ's com.intellij.codeInsight.daemon.DaemonCodeAnalyzer: restarting the highlighting pass.
package com.intellij.codeInsight.daemon;

import com.intellij.codeInsight.daemon.impl.DaemonCodeAnalyzerImpl;
import com.intellij.openapi.project.Project;
import com.intellij.util.messages.Topic;
import java.util.Map;
import java.util.WeakHashMap;

public abstract class DaemonCodeAnalyzer {
    public static final Topic<DaemonListener> DAEMON_EVENT_TOPIC = Topic.create("DAEMON_EVENT_TOPIC", DaemonListener.class);

    private static final Map<Project, DaemonCodeAnalyzer> instances = new WeakHashMap<>();

    public static synchronized DaemonCodeAnalyzer getInstance(Project project) {
        // IntelliJ gets this from the project's services; here a weak map keyed by project keeps
        // one DaemonCodeAnalyzerImpl per project.
        return instances.computeIfAbsent(project, DaemonCodeAnalyzerImpl::new);
    }

    public abstract void restart();

    public interface DaemonListener {
        default void daemonFinished() {
        }
    }
}
