// Stands in for IntelliJ's com.intellij.openapi.actionSystem.AnAction.
package com.intellij.openapi.actionSystem;

import java.awt.event.ActionEvent;
import java.awt.event.InputEvent;
import javax.swing.AbstractAction;
import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.KeyStroke;

public abstract class AnAction {
    private final Presentation templatePresentation = new Presentation();

    public AnAction() {
    }

    public AnAction(String text) {
        this(text, null, null);
    }

    public AnAction(String text, String description, Icon icon) {
        templatePresentation.setText(text);
        templatePresentation.setDescription(description);
        templatePresentation.setIcon(icon);
    }

    public final Presentation getTemplatePresentation() {
        return templatePresentation;
    }

    public final String getTemplateText() {
        return templatePresentation.getText();
    }

    public abstract void actionPerformed(AnActionEvent e);

    public void update(AnActionEvent e) {
    }

    /** Binds the key to this action in the component's input map. */
    public final void registerCustomShortcutSet(int keyCode, int modifiers, JComponent component) {
        String name = "action:" + System.identityHashCode(this);
        component.getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT).put(KeyStroke.getKeyStroke(keyCode, modifiers), name);
        component.getActionMap().put(name, new AbstractAction() {
            @Override
            public void actionPerformed(ActionEvent event) {
                AnActionEvent e = AnActionEvent.createFromInputEvent(null, "keyboard", getTemplatePresentation().clone(),
                        DataContext.of(component));
                update(e);
                if (e.getPresentation().isEnabled()) {
                    AnAction.this.actionPerformed(e);
                }
            }
        });
    }

    @Override
    public String toString() {
        return String.valueOf(getTemplateText());
    }
}
