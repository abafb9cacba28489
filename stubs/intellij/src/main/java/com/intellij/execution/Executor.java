// Stands in for IntelliJ's com.intellij.execution.Executor: a way to run a configuration (Run, Debug, Profile, ...).
package com.intellij.execution;

import javax.swing.Icon;

public abstract class Executor {
    public abstract String getToolWindowId();
    public abstract Icon getToolWindowIcon();
    public abstract Icon getIcon();
    public abstract Icon getDisabledIcon();
    public abstract String getDescription();
    public abstract String getActionName();
    public abstract String getId();
    public abstract String getStartActionText();
    public abstract String getContextActionId();
    public abstract String getHelpId();
}
