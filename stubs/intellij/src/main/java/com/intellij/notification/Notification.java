// Stands in for IntelliJ's com.intellij.notification.Notification.
package com.intellij.notification;

import com.intellij.openapi.project.Project;

/** Shown by printing it: the balloon the IDE would show. */
public class Notification {
    private final String groupId;
    private final String title;
    private final String content;
    private final NotificationType type;

    public Notification(String groupId, String title, String content, NotificationType type) {
        this.groupId = groupId;
        this.title = title;
        this.content = content;
        this.type = type;
    }

    public String getGroupId() { return groupId; }
    public String getTitle() { return title; }
    public String getContent() { return content; }
    public NotificationType getType() { return type; }

    /**
     * Prints to standard output and ignores the project, unlike IntelliJ, which shows a balloon.
     */
    public void notify(Project project) {
        System.out.println("[notification " + type + ", " + groupId + "] " + title + ": " + content);
    }
}
