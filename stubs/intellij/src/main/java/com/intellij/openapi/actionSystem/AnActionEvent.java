// Stands in for IntelliJ's com.intellij.openapi.actionSystem.AnActionEvent.
package com.intellij.openapi.actionSystem;

import com.intellij.openapi.project.Project;
import java.awt.event.InputEvent;

public class AnActionEvent {
    private final InputEvent inputEvent;
    private final DataContext dataContext;
    private final String place;
    private final Presentation presentation;

    /**
     * The action manager and modifiers are dropped, unlike IntelliJ, which keeps the modifiers;
     * getActionManager always gives the singleton.
     */
    public AnActionEvent(InputEvent inputEvent, DataContext dataContext, String place, Presentation presentation,
                         ActionManager actionManager, int modifiers) {
        this.inputEvent = inputEvent;
        this.dataContext = dataContext;
        this.place = place;
        this.presentation = presentation;
    }

    public static AnActionEvent createFromInputEvent(InputEvent event, String place, Presentation presentation, DataContext dataContext) {
        return new AnActionEvent(event, dataContext, place, presentation == null ? new Presentation() : presentation,
                ActionManager.getInstance(), event == null ? 0 : event.getModifiersEx());
    }

    public static AnActionEvent createFromDataContext(String place, Presentation presentation, DataContext dataContext) {
        return createFromInputEvent(null, place, presentation, dataContext);
    }

    public <T> T getData(DataKey<T> key) {
        return dataContext.getData(key);
    }

    public Project getProject() {
        return getData(CommonDataKeys.PROJECT);
    }

    public DataContext getDataContext() { return dataContext; }
    public String getPlace() { return place; }
    public Presentation getPresentation() { return presentation; }
    public InputEvent getInputEvent() { return inputEvent; }
    public ActionManager getActionManager() { return ActionManager.getInstance(); }
}
