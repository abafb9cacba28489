// Stands in for IntelliJ's com.intellij.openapi.actionSystem.DefaultActionGroup.
package com.intellij.openapi.actionSystem;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class DefaultActionGroup extends ActionGroup {
    private final List<AnAction> children = new ArrayList<>();

    public DefaultActionGroup() {
    }

    public DefaultActionGroup(AnAction... actions) {
        children.addAll(Arrays.asList(actions));
    }

    public DefaultActionGroup(String shortName, boolean popup) {
        super(shortName, popup);
    }

    public final void add(AnAction action) {
        children.add(action);
    }

    /**
     * Returns nothing, unlike IntelliJ's addAction, which returns an ActionInGroup for placing the
     * action.
     */
    public final void addAction(AnAction action) {
        children.add(action);
    }

    public final void addSeparator() {
        children.add(Separator.getInstance());
    }

    public final void removeAll() {
        children.clear();
    }

    public final int getChildrenCount() {
        return children.size();
    }

    @Override
    public AnAction[] getChildren(AnActionEvent e) {
        return children.toArray(new AnAction[0]);
    }
}
