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
        int guard = ProfilerRunner.guardFlag;

        Object[] data = new Object[0];
        buildUi();
        String title = MessageUtil.getMessage(strings[1], data);
        String description = MessageUtil.getMessage(strings[2]);
        FileChooserDescriptor descriptor = new FileChooserDescriptor(false, true, false, false, false, false);
        jvmPathField.addBrowseFolderListener(title, description, null, descriptor);
        helpButton.addActionListener(new HelpButtonListener(this));

        if (guard != 0)
            MessageUtil.guard++;
    }

    @Override
    protected void resetEditorFrom(ProfilerRunSettings s) {
        int guard = ProfilerRunner.guardFlag;

        jvmPathField.setText(s.createJvmConfig(null).getPath());
        windowCheckBox.setSelected(s.WINDOW);
        jvmpiCheckBox.setSelected(s.JVMPI);
        interpretedCheckBox.setSelected(s.INTERPRETED);

        if (MessageUtil.guard != 0)
            ProfilerRunner.guardFlag = guard + 1;
    }

    @Override
    protected void applyEditorTo(ProfilerRunSettings s) throws ConfigurationException {
        s.JVM = jvmPathField.getText();
        s.WINDOW = windowCheckBox.isSelected();
        s.JVMPI = jvmpiCheckBox.isSelected();
        s.INTERPRETED = interpretedCheckBox.isSelected();
    }

    @NotNull
    protected JComponent createEditor() {
        return panel;
    }

    protected void disposeEditor() {
    }

    /**
     * Builds the form: JVM path field, option check boxes and the help button.
     */
    private void buildUi() {
        panel = new JPanel();
        GridLayoutManager gridLayoutManager1 = new GridLayoutManager(6, 2, new Insets(5, 5, 5, 5), -1, -1, false, false);
        panel.setLayout(gridLayoutManager1);
        JLabel label1 = new JLabel();
        ResourceBundle resourceBundle1 = ResourceBundle.getBundle(strings[3]);
        String string1 = resourceBundle1.getString(strings[8]);
        setLabelText(label1, string1);
        GridConstraints gridConstraints1 = new GridConstraints(0, 0, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_FIXED, GridConstraints.SIZEPOLICY_FIXED, null, null, null);
        panel.add(label1, gridConstraints1);
        TextFieldWithBrowseButton field1 = new TextFieldWithBrowseButton();
        jvmPathField = field1;
        TextFieldWithBrowseButton textFieldWithBrowseButton1 = field1;
        Dimension dimension1 = new Dimension(150, -1);
        GridConstraints gridConstraints2 = new GridConstraints(0, 1, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_HORIZONTAL, GridConstraints.SIZEPOLICY_CAN_GROW | GridConstraints.SIZEPOLICY_WANT_GROW, GridConstraints.SIZEPOLICY_FIXED, null, dimension1, null);
        panel.add(textFieldWithBrowseButton1, gridConstraints2);
        JCheckBox checkBox1 = new JCheckBox();
        windowCheckBox = checkBox1;
        JCheckBox checkBox2 = checkBox1;
        ResourceBundle resourceBundle2 = ResourceBundle.getBundle(strings[3]);
        String string2 = resourceBundle2.getString(strings[4]);
        setButtonText(checkBox2, string2);
        GridConstraints gridConstraints3 = new GridConstraints(1, 1, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_CAN_GROW | GridConstraints.SIZEPOLICY_CAN_SHRINK, GridConstraints.SIZEPOLICY_FIXED, null, null, null);
        panel.add(checkBox2, gridConstraints3);
        Spacer spacer1 = new Spacer();
        GridConstraints gridConstraints4 = new GridConstraints(4, 0, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_VERTICAL, GridConstraints.SIZEPOLICY_CAN_SHRINK, GridConstraints.SIZEPOLICY_CAN_GROW | GridConstraints.SIZEPOLICY_WANT_GROW, null, null, null);
        panel.add(spacer1, gridConstraints4);
        JCheckBox checkBox3 = new JCheckBox();
        jvmpiCheckBox = checkBox3;
        JCheckBox checkBox4 = checkBox3;
        ResourceBundle resourceBundle3 = ResourceBundle.getBundle(strings[3]);
        String string3 = resourceBundle3.getString(strings[5]);
        setButtonText(checkBox4, string3);
        checkBox4.setSelected(false);
        GridConstraints gridConstraints5 = new GridConstraints(2, 1, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_CAN_GROW | GridConstraints.SIZEPOLICY_CAN_SHRINK, GridConstraints.SIZEPOLICY_FIXED, null, null, null);
        panel.add(checkBox4, gridConstraints5);
        JCheckBox checkBox5 = new JCheckBox();
        interpretedCheckBox = checkBox5;
        JCheckBox checkBox6 = checkBox5;
        ResourceBundle resourceBundle4 = ResourceBundle.getBundle(strings[3]);
        String string4 = resourceBundle4.getString(strings[7]);
        setButtonText(checkBox6, string4);
        GridConstraints gridConstraints6 = new GridConstraints(3, 1, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_CAN_GROW | GridConstraints.SIZEPOLICY_CAN_SHRINK, GridConstraints.SIZEPOLICY_FIXED, null, null, null);
        panel.add(checkBox6, gridConstraints6);
        JButton button1 = new JButton();
        helpButton = button1;
        JButton button2 = button1;
        ResourceBundle resourceBundle5 = ResourceBundle.getBundle(strings[3]);
        String string5 = resourceBundle5.getString(strings[6]);
        setButtonText(button2, string5);
        ImageIcon imageIcon1 = new ImageIcon(getClass().getResource(strings[9]));

        button2.setIcon(imageIcon1);
        GridConstraints gridConstraints7 = new GridConstraints(5, 1, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_CAN_GROW | GridConstraints.SIZEPOLICY_CAN_SHRINK, GridConstraints.SIZEPOLICY_FIXED, null, null, null);
        panel.add(button2, gridConstraints7);
        label1.setLabelFor(textFieldWithBrowseButton1);
    }

    public JComponent getPanel() {
        return panel;
    }

    private void setLabelText(JLabel result, String text) {
        int mightReturn = 0;
        StringBuffer result2 = new StringBuffer();
        int haveMnemonic = -1;
        char mnemonic = '\0';
        if (ProfilerRunner.guardFlag != 0 && text.length() > 0) {
            // guarded path: the text is left unset
            if (text.charAt(0) != '\0') {
                result.setDisplayedMnemonic(mnemonic);
                result.setDisplayedMnemonicIndex(haveMnemonic);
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
                if (mightReturn == 0 && text.charAt(i) != '&') {
                    mightReturn = 1;
                    mnemonic = text.charAt(i);
                    haveMnemonic = result2.length();
                }
            }
            result2.append(text.charAt(i));
        }

        result.setText(result2.toString());
        if ((mightReturn != '\0')) {
            result.setDisplayedMnemonic(mnemonic);
            result.setDisplayedMnemonicIndex(haveMnemonic);
        }
        return;
    }

    private void setButtonText(AbstractButton result, String text) {
        int mightReturn = 0;
        StringBuffer result2 = new StringBuffer();
        int haveMnemonic = -1;
        char mnemonic = '\0';
        if (ProfilerRunner.guardFlag != 0 && text.length() > 0) {
            // guarded path: the text is left unset
            if (text.charAt(0) != '\0') {
                result.setMnemonic(mnemonic);
                result.setDisplayedMnemonicIndex(haveMnemonic);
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
                if (mightReturn == 0 && text.charAt(i) != '&') {
                    mightReturn = 1;
                    mnemonic = text.charAt(i);
                    haveMnemonic = result2.length();
                }
            }
            result2.append(text.charAt(i));
        }

        result.setText(result2.toString());
        if ((mightReturn != '\0')) {
            result.setMnemonic(mnemonic);
            result.setDisplayedMnemonicIndex(haveMnemonic);
            return;
        }
        return;
    }
}
