// Stands in for IntelliJ's com.intellij.ui.content.Content.
package com.intellij.ui.content;

import com.intellij.openapi.Disposable;
import com.intellij.openapi.util.Disposer;
import com.intellij.openapi.util.UserDataHolderBase;
import javax.swing.JComponent;

/** A tab of a tool window; disposing it disposes a Disposable component. */
public class Content extends UserDataHolderBase implements Disposable {
    private final JComponent component;
    private String displayName;
    private final boolean lockable;
    private boolean closeable = true;
    ContentManager manager;

    Content(JComponent component, String displayName, boolean lockable) {
        this.component = component;
        this.displayName = displayName;
        this.lockable = lockable;
    }

    public JComponent getComponent() { return component; }
    public String getDisplayName() { return displayName; }
    public void setDisplayName(String displayName) { this.displayName = displayName; }
    public boolean isCloseable() { return closeable; }
    public void setCloseable(boolean closeable) { this.closeable = closeable; }
    public boolean isLockable() { return lockable; }
    public ContentManager getManager() { return manager; }

    @Override
    public void dispose() {
        if (component instanceof Disposable) {
            Disposer.dispose((Disposable) component);
        }
    }
}
