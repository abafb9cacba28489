/*
 * Adds an attach entry to the IDE's menus when the application component starts, and opens the
 * attach dialog when that entry is used. initComponent builds one AttachMenuAction that points
 * back at this component. It puts that action, after a separator, into a small group and appends
 * the group to two existing action groups looked up by id from the string table. When the action
 * fires it calls openAttachDialog, which shows an AttachDialog only if the event carries a
 * project.
 */
package com.zendeno.integrations.idea.attach;

import com.intellij.ide.plugins.cl.PluginClassLoader;
import com.intellij.openapi.actionSystem.ActionManager;
import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.actionSystem.Anchor;
import com.intellij.openapi.actionSystem.Constraints;
import com.intellij.openapi.actionSystem.DefaultActionGroup;
import com.intellij.openapi.actionSystem.PlatformDataKeys;
import com.intellij.openapi.actionSystem.Separator;
import com.intellij.openapi.components.ApplicationComponent;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.IconLoader;
import com.zendeno.integrations.idea.util.Localizer;

import javax.swing.Icon;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;

class AttachAction implements ApplicationComponent {
    /**
     * Filled once when the class loads. initComponent reads the entries by fixed index, so their
     * order must stay in step with those indexes.
     */
    private static final String[] STRINGS = {
            decode(""), decode(""), decode(""), decode(""), decode(""), decode(""), decode("")
    };

    // Reverses the XOR encoding of the string table.
    private static String decode(String encoded) {
        char[] chars = encoded.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int key;
            // Each character is XORed with one of five keys chosen by its position modulo 5, so
            // the key pattern repeats every five characters. Applying the same step twice gives
            // back the input.
            switch (i % 5) {
                case 0:
                    key = 44;
                    break;
                case 1:
                    key = 64;
                    break;
                case 2:
                    key = 123;
                    break;
                case 3:
                    key = 71;
                    break;
                default:
                    key = 3;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        // Interning makes equal decoded strings share one instance.
        return new String(chars).intern();
    }

    @NonNls
    @NotNull
    public String getComponentName() {
        return getClass().getName();
    }

    public void initComponent() {
        Icon attachIcon = IconLoader.getIcon(STRINGS[1]);
        // The menu action is given this component so its actionPerformed can call back into
        // openAttachDialog. Its text and description are localized from table keys, and its icon
        // is loaded from another table entry.
        AttachMenuAction attachMenuAction = new AttachMenuAction(
                this, Localizer.getString(STRINGS[6]), Localizer.getString(STRINGS[3]), attachIcon);

        // The same group object, a separator followed by the action, is added to both parent
        // groups below.
        DefaultActionGroup myActionGroup = new DefaultActionGroup();
        myActionGroup.add(Separator.getInstance());
        myActionGroup.add(attachMenuAction);

        ActionManager actionManager = ActionManager.getInstance();

        AnAction actionGroup = actionManager.getAction(STRINGS[5]);
        // If the parent is missing or is not a DefaultActionGroup, it is skipped without notice.
        // The action is registered with the action manager only inside this branch, so without
        // that parent it gets no id.
        if (actionGroup instanceof DefaultActionGroup) {
            ((DefaultActionGroup)actionGroup).add(
                    myActionGroup, new Constraints(Anchor.AFTER, STRINGS[4]));
            // The action's class name serves as its id, and the owning plugin id comes from the
            // class loader. The cast requires this class to have been loaded by a
            // PluginClassLoader.
            actionManager.registerAction(attachMenuAction.getClass().getName(), attachMenuAction,
                    ((PluginClassLoader)getClass().getClassLoader()).getPluginId());
        }

        AnAction groupRunningProcess  = actionManager.getAction(STRINGS[2]);
        if (groupRunningProcess instanceof DefaultActionGroup) {
            ((DefaultActionGroup) groupRunningProcess).add(myActionGroup, new Constraints(Anchor.LAST, null));
        }
    }

    public void disposeComponent() {
    }

    /**
     * Reached from AttachMenuAction.actionPerformed. If the event has no project, nothing is
     * shown.
     */
    void openAttachDialog(AnActionEvent e) {
        Project project = e.getData(PlatformDataKeys.PROJECT);
        if (project != null)
            new AttachDialog(project).show();
    }
}
