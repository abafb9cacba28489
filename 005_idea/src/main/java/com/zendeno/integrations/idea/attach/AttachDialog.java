/*
 * Builds and shows the attach confirmation dialog for one project: a grid with an icon, a message
 * label and a checkbox, whose texts come from a resource bundle and carry '&' mnemonic markers.
 * show hands this dialog to AttachConfirmHandler. The handler reads project, rootPanel and
 * attachCheckBox, and uses toFiles to turn the project's path lists into File arrays.
 */
package com.zendeno.integrations.idea.attach;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.ui.DialogWrapper;
import com.intellij.uiDesigner.core.GridConstraints;
import com.intellij.uiDesigner.core.GridLayoutManager;
import com.intellij.uiDesigner.core.Spacer;
import com.intellij.util.PathsList;
import com.zendeno.integrations.idea.util.Localizer;

import java.awt.Insets;
import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.ResourceBundle;

import javax.swing.AbstractButton;
import javax.swing.ImageIcon;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;

class AttachDialog extends DialogWrapper {
    /**
     * Filled when the class loads. The constructor uses one entry as the title key. setupUi uses
     * the others as the bundle name, the message and checkbox keys, and the icon resource.
     */
    private static final String[] STRINGS = {
            decode(""), decode(""), decode(""), decode(""), decode("")
    };

    // Reverses the XOR encoding of the string table.
    private static String decode(String encoded) {
        char[] chars = encoded.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int key;
            // These five keys differ from those in AttachAction, so an entry encoded for one table
            // does not decode in the other.
            switch (i % 5) {
                case 0:
                    key = 104;
                    break;
                case 1:
                    key = 74;
                    break;
                case 2:
                    key = 111;
                    break;
                case 3:
                    key = 86;
                    break;
                default:
                    key = 108;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }

    final Project project;
    JPanel rootPanel;
    JCheckBox attachCheckBox;

    AttachDialog(Project project) {
        super(project, false);
        this.project = project;
        // setupUi must run before init, because init asks createCenterPanel for rootPanel, which
        // stays null until setupUi sets it.
        setupUi();
        // The empty argument array formats the title with no substitutions.
        setTitle(Localizer.formatString(STRINGS[0], new Object[0]));
        init();
    }

    protected JComponent createCenterPanel() {
        return rootPanel;
    }

    public void show() {
        // The handler gets the dialog's Boolean result once the AsyncResult is done. It checks for
        // confirmation itself.
        showAndGetOk().doWhenDone(new AttachConfirmHandler(this));
    }

    /**
     * Keeps the order of the path list; an empty list yields an empty array.
     */
    File[] toFiles(PathsList pathsList) {
        List<File> files = new ArrayList<File>();
        for (String nextPath: pathsList.getPathList())
            files.add(new File(nextPath));
        return files.toArray(new File[files.size()]);
    }

    private void setupUi() {
        JPanel panel = new JPanel();
        rootPanel = panel;
        // A grid of four rows and two columns with no insets. Column 0 holds the icon across all
        // four rows. Column 1 holds the message (row 0), the checkbox (row 1) and spacers (rows 2
        // and 3).
        panel.setLayout(new GridLayoutManager(4, 2, new Insets(0, 0, 0, 0), -1, -1, false, false));
        // This horizontal spacer in row 3 takes spare width, so column 1 can widen.
        panel.add(new Spacer(), new GridConstraints(3, 1, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_HORIZONTAL,
                GridConstraints.SIZEPOLICY_CAN_GROW | GridConstraints.SIZEPOLICY_WANT_GROW, GridConstraints.SIZEPOLICY_CAN_SHRINK,
                null, null, null));
        JLabel messageLabel = new JLabel();
        loadLabelText(messageLabel, ResourceBundle.getBundle(STRINGS[4]).getString(STRINGS[2]));
        panel.add(messageLabel, new GridConstraints(0, 1, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_NONE,
                GridConstraints.SIZEPOLICY_FIXED, GridConstraints.SIZEPOLICY_FIXED,
                null, null, null));
        // This vertical spacer in row 2 takes spare height, which keeps the message and checkbox
        // at the top.
        panel.add(new Spacer(), new GridConstraints(2, 1, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_VERTICAL,
                GridConstraints.SIZEPOLICY_CAN_SHRINK, GridConstraints.SIZEPOLICY_CAN_GROW | GridConstraints.SIZEPOLICY_WANT_GROW,
                null, null, null));
        JLabel iconLabel = new JLabel();
        // The resource path is resolved relative to this class's package unless it starts with
        // '/'.
        iconLabel.setIcon(new ImageIcon(getClass().getResource(STRINGS[3])));
        iconLabel.setText("");
        panel.add(iconLabel, new GridConstraints(0, 0, 4, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_NONE,
                GridConstraints.SIZEPOLICY_FIXED, GridConstraints.SIZEPOLICY_FIXED,
                null, null, null));
        JCheckBox checkBox = new JCheckBox();
        attachCheckBox = checkBox;
        loadButtonText(checkBox, ResourceBundle.getBundle(STRINGS[4]).getString(STRINGS[1]));
        panel.add(checkBox, new GridConstraints(1, 1, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_NONE,
                GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, GridConstraints.SIZEPOLICY_FIXED,
                null, null, null));
    }

    /**
     * Returns the same panel that createCenterPanel supplies to the dialog.
     */
    public JComponent getRootComponent() {
        return rootPanel;
    }

    // The first single '&' marks the mnemonic; "&&" stands for a literal '&'.
    private void loadLabelText(JLabel label, String text) {
        StringBuffer result = new StringBuffer();
        boolean haveMnemonic = false;
        char mnemonic = '\0';
        int mnemonicIndex = -1;
        for (int i = 0; i < text.length(); i++) {
            if (text.charAt(i) == '&') {
                // Skips the marker itself. A lone '&' at the very end ends the loop and is
                // dropped.
                i++;
                if (i == text.length())
                    break;
                // Only the first single marker sets the mnemonic; later single markers are removed
                // but ignored. A doubled '&' falls through and appends one '&', so "A&&B" shows as
                // "A&B".
                if (!haveMnemonic && text.charAt(i) != '&') {
                    haveMnemonic = true;
                    mnemonic = text.charAt(i);
                    // The index counts positions in the output, after earlier markers were
                    // removed. For "Save &As", 'A' gets index 5.
                    mnemonicIndex = result.length();
                }
            }
            result.append(text.charAt(i));
        }
        label.setText(result.toString());
        // If the text has no marker, no mnemonic is set here.
        if (haveMnemonic) {
            label.setDisplayedMnemonic(mnemonic);
            label.setDisplayedMnemonicIndex(mnemonicIndex);
        }
    }

    // The first single '&' marks the mnemonic; "&&" stands for a literal '&'.
    private void loadButtonText(AbstractButton button, String text) {
        // Parses exactly like loadLabelText and differs only in the setters, so any change to the
        // marker rules must be made in both methods.
        StringBuffer result = new StringBuffer();
        boolean haveMnemonic = false;
        char mnemonic = '\0';
        int mnemonicIndex = -1;
        for (int i = 0; i < text.length(); i++) {
            if (text.charAt(i) == '&') {
                i++;
                if (i == text.length())
                    break;
                if (!haveMnemonic && text.charAt(i) != '&') {
                    haveMnemonic = true;
                    mnemonic = text.charAt(i);
                    mnemonicIndex = result.length();
                }
            }
            result.append(text.charAt(i));
        }
        button.setText(result.toString());
        if (haveMnemonic) {
            // A button takes setMnemonic, where the label takes setDisplayedMnemonic.
            button.setMnemonic(mnemonic);
            button.setDisplayedMnemonicIndex(mnemonicIndex);
        }
    }
}
