/*
 * Registers a custom IntelliJ executor whose id, icon paths and message keys all come from a
 * string table built once when the class loads. Each table entry goes through decode, which XORs
 * every character with a key picked by its position, then interns the result. getId,
 * getToolWindowId and getActionName all return the same entry, so the executor's id, action name
 * and tool window id are one string. Descriptions and start text are looked up through
 * MessageUtil, and icons are loaded through IconLoader.
 */
package com.zendeno.integrations.idea.runner;

import com.intellij.execution.Executor;
import com.intellij.openapi.util.IconLoader;
import com.zendeno.integrations.idea.util.MessageUtil;

import javax.swing.Icon;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

class ProfilerExecutor extends Executor {
    private static final String[] STRINGS;

    static {
        String[] encoded = {"", "", "", "", "", "", "", "", "", ""};
        // The table is sized to match encoded, so each index maps to one entry. The getters below
        // use fixed indices, so reordering entries changes which id, key or icon each getter
        // returns.
        STRINGS = new String[encoded.length];
        for (int i = 0; i < encoded.length; i++) {
            STRINGS[i] = decode(encoded[i]);
        }
    }

    // Decodes an entry of the obfuscated string table.
    private static String decode(String encoded) {
        char[] chars = encoded.toCharArray();
        int i = 0;
        do {
            int key;
            // The key repeats with period five: positions 0, 5 and 10 use the first key, positions
            // 1, 6 and 11 use the second, and so on. XOR undoes itself, so running the same cycle
            // again restores the input.
            switch (i % 5) {
                case 0:
                    key = 40;
                    break;
                case 1:
                    key = 26;
                    break;
                case 2:
                    key = 25;
                    break;
                case 3:
                    key = 81;
                    break;
                default:
                    key = 26;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
            i++;
        } while (i < chars.length);
        // Interning makes equal decoded entries share one String instance with any equal literal.
        return new String(chars).intern();
    }

    @Override
    @NotNull
    public String getId() {
        return STRINGS[3];
    }

    @Override
    public String getDescription() {
        return MessageUtil.getMessage(STRINGS[8]);
    }

    @Override
    @NotNull
    public Icon getIcon() {
        return IconLoader.getIcon(STRINGS[1]);
    }

    @Override
    public Icon getToolWindowIcon() {
        return IconLoader.getIcon(STRINGS[4]);
    }

    @Override
    public Icon getDisabledIcon() {
        // The disabled icon is made from the tool window icon, not from getIcon, so it follows any
        // change to that entry.
        return IconLoader.getTransparentIcon(getToolWindowIcon());
    }

    @Override
    public String getToolWindowId() {
        return STRINGS[3];
    }

    @Override
    @NotNull
    public String getActionName() {
        return STRINGS[3];
    }

    @Override
    public String getContextActionId() {
        return STRINGS[2];
    }

    @Override
    @NotNull
    public String getStartActionText() {
        return MessageUtil.getMessage(STRINGS[7]);
    }

    @Nullable
    @Override
    public String getHelpId() {
        // No help topic is provided, so null is returned.
        return null;
    }
}
