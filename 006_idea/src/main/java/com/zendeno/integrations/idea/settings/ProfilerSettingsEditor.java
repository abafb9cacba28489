/*
 * Swing editor for three boolean options of the profiler runner state (WINDOW, JVMPI,
 * INTERPRETED), plus a help button. The constructor builds the panel once and wires the button,
 * and createEditor hands back that same panel. resetEditorFrom copies state into the checkboxes
 * and applyEditorTo copies it back. Both also touch the static ProfilerRunConfiguration.changed
 * flag and MessageUtil.counter, which are shared with other code. Labels, the icon path and the
 * bundle name come from the strings array, filled by the static block before any instance exists.
 */
package com.zendeno.integrations.idea.settings;

import com.intellij.openapi.options.ConfigurationException;
import com.intellij.openapi.options.SettingsEditor;
import com.intellij.uiDesigner.core.GridConstraints;
import com.intellij.uiDesigner.core.GridLayoutManager;
import com.intellij.uiDesigner.core.Spacer;
import com.zendeno.integrations.idea.util.MessageUtil;

import java.awt.Insets;
import java.util.ResourceBundle;

import javax.swing.AbstractButton;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JPanel;

import org.jetbrains.annotations.NotNull;

class ProfilerSettingsEditor extends SettingsEditor<ProfilerRunnerState> {

    private JPanel panel;

    private JCheckBox windowBox;
    private JCheckBox jvmpiBox;
    private JCheckBox interpretedBox;
    private JButton helpButton;

    ProfilerSettingsEditor() {
        // createComponents must run first because it creates helpButton; adding the listener
        // before it would throw a NullPointerException.
        createComponents();
        helpButton.addActionListener(new HelpButtonListener(this));
    }

    @Override
    protected void resetEditorFrom(ProfilerRunnerState profilerRunnerState) {
        // The flag is captured before the checkboxes change; if MessageUtil.counter is nonzero,
        // the shared flag is set to the inverse of this captured value, so false becomes true.
        boolean changed = ProfilerRunConfiguration.changed;
        windowBox.setSelected(profilerRunnerState.WINDOW);
        jvmpiBox.setSelected(profilerRunnerState.JVMPI);
        interpretedBox.setSelected(profilerRunnerState.INTERPRETED);
        if (MessageUtil.counter != 0) {
            ProfilerRunConfiguration.changed = !changed;
        }
    }

    @Override
    protected void applyEditorTo(ProfilerRunnerState profilerRunnerState) throws ConfigurationException {
        // The flag is read as it was on entry; when it is true, each apply adds one to the shared
        // counter.
        boolean changed = ProfilerRunConfiguration.changed;
        profilerRunnerState.WINDOW = windowBox.isSelected();
        profilerRunnerState.JVMPI = jvmpiBox.isSelected();
        profilerRunnerState.INTERPRETED = interpretedBox.isSelected();
        if (changed) MessageUtil.counter++;
    }

    @NotNull
    @Override
    protected JComponent createEditor() {
        // Returns the panel built in the constructor, the same object on every call.
        return panel;
    }

    @Override
    protected void disposeEditor() {
    }

    private void createComponents() {
        panel = new JPanel();
        // Five rows in one column with 5-pixel insets: rows 0 to 2 hold the checkboxes, row 3 a
        // spacer, and row 4 the help button.
        panel.setLayout(
                new GridLayoutManager(5, 1, new Insets(5, 5, 5, 5), -1, -1, false, false));
        windowBox = new JCheckBox();
        windowBox.setSelected(false);
        // strings[6] names the resource bundle, and strings[4] is the key for this label; the
        // other labels use keys 3, 1 and 2.
        setTextWithMnemonic(windowBox, ResourceBundle.getBundle(strings[6]).getString(strings[4]));
        panel.add(windowBox,
                new GridConstraints(0, 0, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, GridConstraints.SIZEPOLICY_FIXED, null, null, null));

        // The spacer is added before jvmpiBox, yet it sits in row 3 because GridConstraints sets
        // the row, not the add order; it takes the spare vertical space.
        panel.add(new Spacer(),
                new GridConstraints(3, 0, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_VERTICAL, GridConstraints.SIZEPOLICY_CAN_SHRINK, GridConstraints.SIZEPOLICY_CAN_GROW | GridConstraints.SIZEPOLICY_WANT_GROW, null, null, null));

        jvmpiBox = new JCheckBox();
        jvmpiBox.setSelected(false);
        setTextWithMnemonic(jvmpiBox, ResourceBundle.getBundle(strings[6]).getString(strings[3]));
        panel.add(jvmpiBox,
                new GridConstraints(1, 0, 1, 1, GridConstraints.ANCHOR_WEST,
                        GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW,
                        GridConstraints.SIZEPOLICY_FIXED, null, null, null));

        interpretedBox = new JCheckBox();
        setTextWithMnemonic(interpretedBox, ResourceBundle.getBundle(strings[6]).getString(strings[1]));
        panel.add(interpretedBox,
                new GridConstraints(2, 0, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, GridConstraints.SIZEPOLICY_FIXED, null, null, null));

        helpButton = new JButton();
        // strings[5] is a resource path looked up relative to this class.
        helpButton.setIcon(new ImageIcon(getClass().getResource(strings[5])));
        setTextWithMnemonic(helpButton, ResourceBundle.getBundle(strings[6]).getString(strings[2]));
        panel.add(helpButton,
                new GridConstraints(4, 0, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, GridConstraints.SIZEPOLICY_FIXED, null, null, null));

    }

    /**
     * Returns the same panel as createEditor.
     */
    public JComponent getRootComponent() {
        return panel;
    }

    /**
     * Seven entries, read at indices 1 to 6 by createComponents; filled once by the static block.
     */
    private static final String[] strings;

    /**
     * The first single '&' marks the next character as the mnemonic and is removed, "&&" yields
     * one literal '&', and a trailing '&' is dropped. For example, "Save &As" gives the text "Save
     * As" and mnemonic 'A' at index 5, and "A&&B" gives "A&B" with no mnemonic.
     */
    private void setTextWithMnemonic(AbstractButton abstractButton, String string) {
        boolean changed = ProfilerRunConfiguration.changed;
        StringBuffer result = new StringBuffer();
        char mnemonic = 0;
        boolean mnemonicDefined = false;
        int mnemonicPosition=-1;
        for (int i = 0; i < string.length(); i++) {
            try {
                char ch = string.charAt(i);
                // When the shared flag is true, the method returns on the first character without
                // calling setText; a non-NUL character gets mnemonic 0 and index -1. An empty
                // string skips the loop, so setText("") still runs.
                if (changed) {
                    // in this state the text is left unset
                    if (ch != '\0') {
                        abstractButton.setMnemonic(mnemonic);
                        abstractButton.setDisplayedMnemonicIndex(mnemonicPosition);
                    }
                    return;
                }
                if (ch == '&') {
                    i++;
                    if (i == string.length()) {
                        break;
                    }
                    // Only the first marker counts; later single '&' markers are removed, but the
                    // character after each one is kept.
                    if (!mnemonicDefined && string.charAt(i) != '&') {
                        mnemonicDefined = true;
                        mnemonic = string.charAt(i);
                        mnemonicPosition = result.length();
                    }
                }
                result.append(string.charAt(i));
            } catch (IllegalStateException e1) {
                throw e1;
            }
        }
        abstractButton.setText(result.toString());
        try {
            if (mnemonicDefined) {
                abstractButton.setMnemonic(mnemonic);
                abstractButton.setDisplayedMnemonicIndex(mnemonicPosition);
            }
        } catch (IllegalStateException e1) {
            throw e1;
        }
    }

    // Decodes the obfuscated string constants.
    static {
        String[] encoded = {"", "", "", "", "", "", ""};
        // Each of the seven entries is XORed character by character with a key picked by index mod
        // 5 (82, 41, 102, 125, 104), then interned; strings is assigned only after every entry is
        // done.
        String[] decoded = new String[7];
        for (int i = 0; i < decoded.length; i++) {
            char[] data = encoded[i].toCharArray();
            for (int n = 0; n < data.length; n++) {
                int key;
                switch (n % 5) {
                    case 0:
                        key = 82;
                        break;
                    case 1:
                        key = 41;
                        break;
                    case 2:
                        key = 102;
                        break;
                    case 3:
                        key = 125;
                        break;
                    default:
                        key = 104;
                        break;
                }
                data[n] = (char) (data[n] ^ key);
            }
            decoded[i] = new String(data).intern();
        }
        strings = decoded;
    }
}
