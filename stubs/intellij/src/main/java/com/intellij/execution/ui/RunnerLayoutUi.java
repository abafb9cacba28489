// Stands in for IntelliJ's com.intellij.execution.ui.RunnerLayoutUi: the tabbed layout of one run's content (console, log and added tabs).
package com.intellij.execution.ui;

import com.intellij.ui.content.ContentManager;

public class RunnerLayoutUi {
    private final ContentManager contentManager = new ContentManager();

    public ContentManager getContentManager() {
        return contentManager;
    }
}
