// Stands in for IntelliJ's com.intellij.diagnostic.logging.LogConsoleManagerBase: puts extra tabs, titled by the tab, into a run's layout.
package com.intellij.diagnostic.logging;

import com.intellij.execution.ui.RunnerLayoutUi;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Disposer;
import com.intellij.ui.content.Content;
import java.util.LinkedHashMap;
import java.util.Map;
import javax.swing.Icon;

public class LogConsoleManagerBase {
    private final Project project;
    private final RunnerLayoutUi ui;
    private final Map<AdditionalTabComponent, Content> tabs = new LinkedHashMap<>();

    public LogConsoleManagerBase(Project project, RunnerLayoutUi ui) {
        this.project = project;
        this.ui = ui;
    }

    public Project getProject() {
        return project;
    }

    /**
     * The id and icon are ignored in this stub; IntelliJ's version passes them to the layout when
     * it creates the tab's content.
     */
    public Content addAdditionalTabComponent(AdditionalTabComponent tabComponent, String id, Icon icon) {
        Content content = ui.getContentManager().getFactory().createContent(tabComponent.getComponent(), tabComponent.getTabTitle(), false);
        tabs.put(tabComponent, content);
        ui.getContentManager().addContent(content);
        return content;
    }

    public Content addAdditionalTabComponent(AdditionalTabComponent tabComponent, String id) {
        return addAdditionalTabComponent(tabComponent, id, null);
    }

    public void removeAdditionalTabComponent(AdditionalTabComponent tabComponent) {
        Content content = tabs.remove(tabComponent);
        if (content != null) {
            ui.getContentManager().removeContent(content, false);
        }
        Disposer.dispose(tabComponent);
    }
}
