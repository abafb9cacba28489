// Stands in for SWT's Shell: the workbench window's shell, which prints when it is restored or brought to the front.
package org.eclipse.swt.widgets;

public class Shell {
    private final String title;

    public Shell(String title) {
        this.title = title;
    }

    public void setMinimized(boolean minimized) {
        if (!minimized) System.out.println("[window] " + title + " restored");
    }

    public void forceActive() {
        System.out.println("[window] " + title + " brought to the front");
    }
}
