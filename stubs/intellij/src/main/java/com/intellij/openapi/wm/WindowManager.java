// Stands in for IntelliJ's com.intellij.openapi.wm.WindowManager.
package com.intellij.openapi.wm;

import com.intellij.openapi.project.Project;
import java.awt.Window;

/** The IDE frame; there is none without a display, so no window is suggested then. */
public class WindowManager {
    private static final WindowManager INSTANCE = new WindowManager();
    private Window frame;

    public static WindowManager getInstance() {
        return INSTANCE;
    }

    public void setFrame(Window frame) {
        this.frame = frame;
    }

    public Window suggestParentWindow(Project project) {
        return frame;
    }
}
