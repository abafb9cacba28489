// Stands in for IntelliJ's com.intellij.openapi.actionSystem.ActionToolbar.
package com.intellij.openapi.actionSystem;

import java.awt.FlowLayout;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JToggleButton;

/** Shows the visible actions of its group as buttons; update runs each action's update against the target component's data. */
public class ActionToolbar {
    private final String place;
    private final ActionGroup group;
    private final JPanel component;
    private JComponent targetComponent;
    private final Map<AnAction, Presentation> presentations = new LinkedHashMap<>();
    private final Map<AnAction, JComponent> buttons = new LinkedHashMap<>();

    /**
     * IntelliJ's ActionToolbar is an interface got from ActionManager.createActionToolbar; here it
     * is a class that can be built directly.
     */
    public ActionToolbar(String place, ActionGroup group, boolean horizontal) {
        this.place = place;
        this.group = group;
        component = new JPanel();
        if (horizontal) {
            component.setLayout(new FlowLayout(FlowLayout.LEFT, 2, 2));
        } else {
            component.setLayout(new BoxLayout(component, BoxLayout.Y_AXIS));
        }
        component.putClientProperty(ActionToolbar.class, this);
    }

    public static ActionToolbar findToolbar(JComponent component) {
        return (ActionToolbar) component.getClientProperty(ActionToolbar.class);
    }

    public JComponent getComponent() {
        return component;
    }

    public void setTargetComponent(JComponent component) {
        targetComponent = component;
    }

    /**
     * Ignored here; IntelliJ reserves room for the auto-popup icon when true.
     */
    public void setReservePlaceAutoPopupIcon(boolean reserve) {
    }

    public DataContext getToolbarDataContext() {
        return DataContext.of(targetComponent != null ? targetComponent : component);
    }

    public String getPlace() {
        return place;
    }

    /** The visible actions in toolbar order, groups that are no popups flattened. */
    public List<AnAction> getActions() {
        return new ArrayList<>(presentations.keySet());
    }

    public Presentation getPresentation(AnAction action) {
        return presentations.get(action);
    }

    public void updateActionsImmediately() {
        presentations.clear();
        buttons.clear();
        collect(group);
        component.removeAll();
        for (Map.Entry<AnAction, Presentation> entry : presentations.entrySet()) {
            AnAction action = entry.getKey();
            Presentation presentation = entry.getValue();
            JComponent button;
            if (action instanceof Separator) {
                button = new JLabel("|");
            } else if (action instanceof com.intellij.openapi.actionSystem.ex.CustomComponentAction) {
                button = ((com.intellij.openapi.actionSystem.ex.CustomComponentAction) action).createCustomComponent(presentation);
            } else if (action instanceof ToggleAction) {
                JToggleButton toggle = new JToggleButton(presentation.getText(), presentation.getIcon(),
                        Boolean.TRUE.equals(presentation.getClientProperty(ToggleAction.SELECTED_PROPERTY)));
                toggle.addActionListener(event -> perform(action));
                button = toggle;
            } else {
                JButton plain = new JButton(presentation.getText(), presentation.getIcon());
                plain.setToolTipText(presentation.getDescription());
                plain.addActionListener(event -> perform(action));
                button = plain;
            }
            button.setEnabled(presentation.isEnabled());
            buttons.put(action, button);
            component.add(button);
        }
        component.revalidate();
    }

    private void collect(ActionGroup actionGroup) {
        for (AnAction child : actionGroup.getChildren(event(actionGroup.getTemplatePresentation().clone()))) {
            Presentation presentation = child.getTemplatePresentation().clone();
            child.update(event(presentation));
            if (!presentation.isVisible()) {
                continue;
            }
            if (child instanceof ActionGroup && !((ActionGroup) child).isPopup()) {
                collect((ActionGroup) child);
            } else {
                presentations.put(child, presentation);
            }
        }
    }

    private AnActionEvent event(Presentation presentation) {
        return AnActionEvent.createFromDataContext(place, presentation, getToolbarDataContext());
    }

    /** Clicks the action: its update runs first, and a disabled action does nothing. Returns whether it ran. */
    public boolean perform(AnAction action) {
        // The click comes from the action's button, or from the toolbar when the action has none.
        JComponent source = buttons.getOrDefault(action, component);
        AnActionEvent e = AnActionEvent.createFromInputEvent(new java.awt.event.MouseEvent(source, java.awt.event.MouseEvent.MOUSE_CLICKED,
                System.currentTimeMillis(), 0, 0, 0, 1, false), place, action.getTemplatePresentation().clone(), getToolbarDataContext());
        action.update(e);
        if (!e.getPresentation().isEnabled() || !e.getPresentation().isVisible()) {
            return false;
        }
        if (action instanceof ActionGroup && ((ActionGroup) action).isPopup()) {
            // A popup group opens a menu of its children below its button, with the toolbar's data.
            ActionToolbar menu = new ActionToolbar(place, (ActionGroup) action, false);
            menu.setTargetComponent(targetComponent != null ? targetComponent : component);
            menu.updateActionsImmediately();
            com.intellij.openapi.ui.popup.JBPopupFactory.getInstance().createComponentPopupBuilder(menu.getComponent(), null)
                    .createPopup().show(new com.intellij.ui.awt.RelativePoint(source, new java.awt.Point(0, source.getHeight())));
            return true;
        }
        action.actionPerformed(e);
        return true;
    }
}
