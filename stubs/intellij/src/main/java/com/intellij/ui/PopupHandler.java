// Stands in for IntelliJ's com.intellij.ui.PopupHandler: a context menu of an action group on a component.
package com.intellij.ui;

import com.intellij.openapi.actionSystem.ActionGroup;
import com.intellij.openapi.actionSystem.ActionManager;
import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.actionSystem.DataContext;
import com.intellij.openapi.actionSystem.Separator;
import java.awt.Component;
import java.awt.event.InputEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import javax.swing.JComponent;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;

public abstract class PopupHandler extends MouseAdapter {
    public static final String UNKNOWN = "unknown";

    public abstract void invokePopup(Component comp, int x, int y);

    @Override
    public void mousePressed(MouseEvent e) {
        if (e.isPopupTrigger()) {
            invokePopup(e.getComponent(), e.getX(), e.getY());
        }
    }

    @Override
    public void mouseReleased(MouseEvent e) {
        if (e.isPopupTrigger()) {
            invokePopup(e.getComponent(), e.getX(), e.getY());
        }
    }

    /**
     * The action manager is ignored; the menu is built straight from the group, not through
     * IntelliJ's action popup menu.
     */
    public static PopupHandler installUnknownPopupHandler(JComponent component, ActionGroup group, ActionManager actionManager) {
        PopupHandler handler = new PopupHandler() {
            @Override
            public void invokePopup(Component comp, int x, int y) {
                JPopupMenu menu = new JPopupMenu();
                fill(menu, group, component, null);
                menu.show(comp, x, y);
            }
        };
        component.addMouseListener(handler);
        return handler;
    }

    /**
     * One menu item per visible child; each runs its action with the component's data.
     */
    private static void fill(JComponent menu, ActionGroup group, JComponent component, InputEvent event) {
        for (AnAction child : group.getChildren(null)) {
            if (child instanceof Separator) {
                ((javax.swing.JComponent) menu).add(new JPopupMenu.Separator());
                continue;
            }
            AnActionEvent e = AnActionEvent.createFromInputEvent(event, UNKNOWN, child.getTemplatePresentation().clone(),
                    DataContext.of(component));
            child.update(e);
            if (!e.getPresentation().isVisible()) {
                continue;
            }
            if (child instanceof ActionGroup && ((ActionGroup) child).isPopup()) {
                JMenu submenu = new JMenu(e.getPresentation().getText());
                fill(submenu, (ActionGroup) child, component, event);
                menu.add(submenu);
            } else if (child instanceof ActionGroup) {
                fill(menu, (ActionGroup) child, component, event);
            } else {
                JMenuItem item = new JMenuItem(e.getPresentation().getText(), e.getPresentation().getIcon());
                item.setEnabled(e.getPresentation().isEnabled());
                // The action runs with the event made when the menu opened, so its data is as it
                // was then; IntelliJ makes a new event for the click.
                item.addActionListener(a -> child.actionPerformed(e));
                menu.add(item);
            }
        }
    }
}
