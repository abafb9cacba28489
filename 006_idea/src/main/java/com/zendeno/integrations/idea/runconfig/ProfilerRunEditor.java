/*
 * Provides the settings form for a profiler run configuration: buildUi lays out a JVM folder
 * field, three option check boxes and a help button, and the constructor then wires a folder-only
 * chooser and the help listener. resetEditorFrom copies a ProfilerRunSettings into the widgets and
 * applyEditorTo copies them back field for field, while createEditor hands the platform the panel
 * built once in the constructor. Captions come from a resource bundle through setLabelText and
 * setButtonText, which turn '&' markers into mnemonics. The static ProfilerRunner.guardFlag and
 * MessageUtil.guard are read and raised here, and a nonzero guardFlag changes how captions are
 * applied.
 */
package com.zendeno.integrations.idea.runconfig;

import com.intellij.openapi.fileChooser.FileChooserDescriptor;
import com.intellij.openapi.options.ConfigurationException;
import com.intellij.openapi.options.SettingsEditor;
import com.intellij.openapi.ui.TextFieldWithBrowseButton;
import com.intellij.uiDesigner.core.GridConstraints;
import com.intellij.uiDesigner.core.GridLayoutManager;
import com.intellij.uiDesigner.core.Spacer;
import com.zendeno.integrations.idea.util.MessageUtil;

import java.awt.Dimension;
import java.awt.Insets;
import java.util.ResourceBundle;

import javax.swing.AbstractButton;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;

import org.jetbrains.annotations.NotNull;

class ProfilerRunEditor extends SettingsEditor<ProfilerRunSettings> {
    private JPanel panel;
    private TextFieldWithBrowseButton jvmPathField;
    private JCheckBox windowCheckBox;
    private JCheckBox jvmpiCheckBox;
    private JCheckBox interpretedCheckBox;
    private JButton helpButton;

    /**
     * Text constants built once at class load by decode; entries 1 and 2 feed the chooser title
     * and description, 3 names the resource bundle, 4 to 8 are keys in it and 9 is the help icon
     * resource path.
     */
    private static final String[] strings = {
            decode(""),
            decode(""),
            decode(""),
            decode(""),
            decode(""),
            decode(""),
            decode(""),
            decode(""),
            decode(""),
            decode("")
    };

    // Decodes an XOR-obfuscated string literal.
    private static String decode(String encoded) {
        // Works on a copy of the characters: position i is combined with the key chosen by i % 5,
        // so the five keys repeat every five characters (character 7 uses the case 2 key); the
        // result is interned so equal texts share one instance.
        char[] chars = encoded.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 64;
                    break;
                case 1:
                    key = 123;
                    break;
                case 2:
                    key = 102;
                    break;
                case 3:
                    key = 100;
                    break;
                default:
                    key = 32;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }

    ProfilerRunEditor() {
        // guardFlag is sampled before the form is built; only if it was nonzero at that moment is
        // MessageUtil.guard incremented at the end.
        int guard = ProfilerRunner.guardFlag;

        Object[] data = new Object[0];
        // Must run first because it creates jvmPathField and helpButton, which the following lines
        // dereference.
        buildUi();
        String title = MessageUtil.getMessage(strings[1], data);
        String description = MessageUtil.getMessage(strings[2]);
        // These flags allow picking folders only, never plain files or jars, and one at a time.
        FileChooserDescriptor descriptor = new FileChooserDescriptor(false, true, false, false, false, false);
        jvmPathField.addBrowseFolderListener(title, description, null, descriptor);
        helpButton.addActionListener(new HelpButtonListener(this));

        if (guard != 0)
            MessageUtil.guard++;
    }

    @Override
    protected void resetEditorFrom(ProfilerRunSettings s) {
        int guard = ProfilerRunner.guardFlag;

        // createJvmConfig(null) fills s.JVM from a module SDK when it is null or empty, so showing
        // the editor can change the settings object it reads.
        jvmPathField.setText(s.createJvmConfig(null).getPath());
        windowCheckBox.setSelected(s.WINDOW);
        jvmpiCheckBox.setSelected(s.JVMPI);
        interpretedCheckBox.setSelected(s.INTERPRETED);

        // When MessageUtil.guard is nonzero, guardFlag becomes the value sampled on entry plus
        // one, which makes later caption setters leave their text unset.
        if (MessageUtil.guard != 0)
            ProfilerRunner.guardFlag = guard + 1;
    }

    @Override
    protected void applyEditorTo(ProfilerRunSettings s) throws ConfigurationException {
        // The text is stored as typed, including an empty string; an empty JVM is refilled from a
        // module SDK the next time createJvmConfig runs.
        s.JVM = jvmPathField.getText();
        s.WINDOW = windowCheckBox.isSelected();
        s.JVMPI = jvmpiCheckBox.isSelected();
        s.INTERPRETED = interpretedCheckBox.isSelected();
    }

    @NotNull
    protected JComponent createEditor() {
        // Returns the panel built in the constructor, so every call yields the same component.
        return panel;
    }

    /**
     * No cleanup is performed when the platform disposes the editor.
     */
    protected void disposeEditor() {
    }

    /**
     * Builds the form: JVM path field, option check boxes and the help button.
     */
    private void buildUi() {
        panel = new JPanel();
        // Six rows by two columns with 5-pixel insets and default gaps: row 0 holds label and path
        // field, rows 1 to 3 the check boxes, row 4 a vertical spacer in column 0 that absorbs
        // extra height, row 5 the help button.
        panel.setLayout(new GridLayoutManager(6, 2, new Insets(5, 5, 5, 5), -1, -1, false, false));
        JLabel jvmPathLabel = new JLabel();
        setLabelText(jvmPathLabel, ResourceBundle.getBundle(strings[3]).getString(strings[8]));
        panel.add(jvmPathLabel, new GridConstraints(0, 0, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_FIXED, GridConstraints.SIZEPOLICY_FIXED, null, null, null));
        jvmPathField = new TextFieldWithBrowseButton();
        // Only the path field grows horizontally; 150 is its preferred width, and -1 leaves the
        // height to the component.
        panel.add(jvmPathField, new GridConstraints(0, 1, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_HORIZONTAL, GridConstraints.SIZEPOLICY_CAN_GROW | GridConstraints.SIZEPOLICY_WANT_GROW, GridConstraints.SIZEPOLICY_FIXED, null, new Dimension(150, -1), null));
        windowCheckBox = new JCheckBox();
        setButtonText(windowCheckBox, ResourceBundle.getBundle(strings[3]).getString(strings[4]));
        panel.add(windowCheckBox, new GridConstraints(1, 1, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_CAN_GROW | GridConstraints.SIZEPOLICY_CAN_SHRINK, GridConstraints.SIZEPOLICY_FIXED, null, null, null));
        panel.add(new Spacer(), new GridConstraints(4, 0, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_VERTICAL, GridConstraints.SIZEPOLICY_CAN_SHRINK, GridConstraints.SIZEPOLICY_CAN_GROW | GridConstraints.SIZEPOLICY_WANT_GROW, null, null, null));
        jvmpiCheckBox = new JCheckBox();
        setButtonText(jvmpiCheckBox, ResourceBundle.getBundle(strings[3]).getString(strings[5]));
        // Starts unselected until resetEditorFrom copies the stored value in.
        jvmpiCheckBox.setSelected(false);
        panel.add(jvmpiCheckBox, new GridConstraints(2, 1, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_CAN_GROW | GridConstraints.SIZEPOLICY_CAN_SHRINK, GridConstraints.SIZEPOLICY_FIXED, null, null, null));
        interpretedCheckBox = new JCheckBox();
        setButtonText(interpretedCheckBox, ResourceBundle.getBundle(strings[3]).getString(strings[7]));
        panel.add(interpretedCheckBox, new GridConstraints(3, 1, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_CAN_GROW | GridConstraints.SIZEPOLICY_CAN_SHRINK, GridConstraints.SIZEPOLICY_FIXED, null, null, null));
        helpButton = new JButton();
        setButtonText(helpButton, ResourceBundle.getBundle(strings[3]).getString(strings[6]));
        // The icon is loaded relative to this class from the resource path in strings[9].
        helpButton.setIcon(new ImageIcon(getClass().getResource(strings[9])));
        panel.add(helpButton, new GridConstraints(5, 1, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_CAN_GROW | GridConstraints.SIZEPOLICY_CAN_SHRINK, GridConstraints.SIZEPOLICY_FIXED, null, null, null));
        // Linking the label to the field lets the label's mnemonic move focus into the path field.
        jvmPathLabel.setLabelFor(jvmPathField);
    }

    /**
     * Returns the same panel instance as createEditor.
     */
    public JComponent getPanel() {
        return panel;
    }

    /**
     * Splits a caption into display text and mnemonic: a single '&' marks the next character and
     * is dropped, '&&' yields one literal '&', only the first marker counts and a trailing '&' is
     * discarded; "Sa&ve" shows "Save" with 'v' at index 2, "A&&B" shows "A&B" with none.
     */
    private void setLabelText(JLabel label, String text) {
        int haveMnemonic = 0;
        StringBuffer buffer = new StringBuffer();
        int mnemonicIndex = -1;
        char mnemonic = '\0';
        // With guardFlag nonzero and non-empty text the label text is never assigned; mnemonic
        // '\0' and index -1 are applied instead.
        if (ProfilerRunner.guardFlag != 0 && text.length() > 0) {
            // guarded path: the text is left unset
            if (text.charAt(0) != '\0') {
                label.setDisplayedMnemonic(mnemonic);
                label.setDisplayedMnemonicIndex(mnemonicIndex);
            }
            return;
        }
        for (int i = 0; i < text.length(); i++) {
            char currentChar = text.charAt(i);
            if (currentChar == '&') {
                i++;
                if (i == text.length()) {
                    break;
                }
                if (haveMnemonic == 0 && text.charAt(i) != '&') {
                    haveMnemonic = 1;
                    mnemonic = text.charAt(i);
                    // The index is taken before the character is appended, so it points at the
                    // mnemonic's position in the displayed text.
                    mnemonicIndex = buffer.length();
                }
            }
            buffer.append(text.charAt(i));
        }

        label.setText(buffer.toString());
        // haveMnemonic is an int flag, so comparing it with '\0' is the same as comparing with 0.
        if ((haveMnemonic != '\0')) {
            label.setDisplayedMnemonic(mnemonic);
            label.setDisplayedMnemonicIndex(mnemonicIndex);
        }
        return;
    }

    /**
     * Same parsing as setLabelText but applied through AbstractButton.setMnemonic; "&Help" shows
     * "Help" with mnemonic 'H' at index 0.
     */
    private void setButtonText(AbstractButton button, String text) {
        int haveMnemonic = 0;
        StringBuffer buffer = new StringBuffer();
        int mnemonicIndex = -1;
        char mnemonic = '\0';
        // Same guarded branch as setLabelText: the button keeps its empty text and gets mnemonic
        // '\0' at index -1.
        if (ProfilerRunner.guardFlag != 0 && text.length() > 0) {
            // guarded path: the text is left unset
            if (text.charAt(0) != '\0') {
                button.setMnemonic(mnemonic);
                button.setDisplayedMnemonicIndex(mnemonicIndex);
            }
            return;
        }
        for (int i = 0; i < text.length(); i++) {
            char currentChar = text.charAt(i);
            if (currentChar == '&') {
                i++;
                if (i == text.length()) {
                    break;
                }
                if (haveMnemonic == 0 && text.charAt(i) != '&') {
                    haveMnemonic = 1;
                    mnemonic = text.charAt(i);
                    mnemonicIndex = buffer.length();
                }
            }
            buffer.append(text.charAt(i));
        }

        button.setText(buffer.toString());
        if ((haveMnemonic != '\0')) {
            button.setMnemonic(mnemonic);
            button.setDisplayedMnemonicIndex(mnemonicIndex);
            return;
        }
        return;
    }
}
