/*
 * Swing form that edits three boolean flags of a ProfilerRunState and offers one action button.
 * The constructor builds the whole panel in buildUi before attaching an EditorButtonListener, so
 * the button exists when the listener is added. resetEditorFrom copies WINDOW, JVMPI and
 * INTERPRETED into the check boxes and applyEditorTo copies them back with no validation. Labels
 * come from one resource bundle and pass through setButtonText, which strips ampersands and sets
 * keyboard mnemonics.
 */
package com.zendeno.integrations.idea.profiler;

import com.intellij.openapi.options.ConfigurationException;
import com.intellij.openapi.options.SettingsEditor;
import com.intellij.openapi.project.Project;
import com.intellij.uiDesigner.core.GridConstraints;
import com.intellij.uiDesigner.core.Spacer;

import java.awt.Insets;
import java.util.ResourceBundle;

import javax.swing.AbstractButton;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JPanel;

import org.jetbrains.annotations.NotNull;

class ProfilerSettingsEditor extends SettingsEditor<ProfilerRunState> {
    /**
     * Root of the form, created by buildUi; createEditor, getPanel and getRootComponent all return
     * this same instance.
     */
    private JPanel panel;
    private JCheckBox windowBox;
    private JCheckBox jvmpiBox;
    private JCheckBox interpretedBox;
    /**
     * Created in buildUi, so it is null until the constructor has run that method.
     */
    private JButton button;

    /**
     * Entry 6 names the resource bundle, entries 1, 3, 4 and 5 are its label keys, entry 2 is the
     * icon path, and 0 and 7 are error messages.
     */
    private static final String[] STRINGS = {
            decode(""),
            decode(""),
            decode(""),
            decode(""),
            decode(""),
            decode(""),
            decode(""),
            decode("")
    };

    // Decodes an entry of the XOR-obfuscated string table
    private static String decode(final String encoded) {
        final char[] chars = encoded.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            final int key;
            switch (i % 5) {
                case 0:
                    key = 50;
                    break;
                case 1:
                    key = 19;
                    break;
                case 2:
                    key = 33;
                    break;
                case 3:
                    key = 54;
                    break;
                default:
                    key = 59;
                    break;
            }
            // Character i is XORed with a key picked by i mod 5, so the mask repeats every five
            // characters.
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }

    ProfilerSettingsEditor(@NotNull final Project project) {
        if (project == null) {
            throw new IllegalArgumentException(STRINGS[7]);
        }

        // Must precede addActionListener, which dereferences the button that buildUi creates.
        buildUi();
        button.addActionListener(new EditorButtonListener(this, project));
    }

    @Override
    protected void resetEditorFrom(final ProfilerRunState s) {
        windowBox.setSelected(s.WINDOW);
        jvmpiBox.setSelected(s.JVMPI);
        interpretedBox.setSelected(s.INTERPRETED);
    }

    @Override
    protected void applyEditorTo(final ProfilerRunState s) throws ConfigurationException {
        // Only copies check-box states, so the declared ConfigurationException is never thrown
        // here.
        s.WINDOW = windowBox.isSelected();
        s.JVMPI = jvmpiBox.isSelected();
        s.INTERPRETED = interpretedBox.isSelected();
    }

    @NotNull
    protected JComponent createEditor() {
        // panel is set by buildUi in the constructor, so this throws only if that step did not
        // run.
        if (panel == null) {
            throw new IllegalStateException(STRINGS[0]);
        }
        return panel;
    }

    protected void disposeEditor() {
    }

    /**
     * Static package-level accessor that reads the private panel of the given editor.
     */
    static JPanel getPanel(final ProfilerSettingsEditor e) {
        return e.panel;
    }

    private void buildUi() {
        panel = new JPanel();
        // Five rows and one column with 5-pixel insets: rows 0 to 2 hold the check boxes, row 3 a
        // spacer and row 4 the button.
        panel.setLayout(
                new com.intellij.uiDesigner.core.GridLayoutManager(
                        5,
                        1,
                        new Insets(5, 5, 5, 5),
                        -1,
                        -1,
                        false,
                        false
                )
        );

        windowBox = new JCheckBox();
        setButtonText(windowBox, ResourceBundle.getBundle(STRINGS[6]).getString(STRINGS[4]));
        // This initial false is overwritten once resetEditorFrom loads a state.
        windowBox.setSelected(false);

        panel.add(
                windowBox,
                new GridConstraints(
                        0,
                        0,
                        1,
                        1,
                        GridConstraints.ANCHOR_WEST,
                        GridConstraints.FILL_NONE,
                        GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW,
                        GridConstraints.SIZEPOLICY_FIXED,
                        null,
                        null,
                        null
                )
        );

        // The row-3 spacer wants to grow vertically, taking spare height so the boxes stay at the
        // top and the button sits in the last row.
        panel.add(
                new Spacer(),
                new GridConstraints(
                        3,
                        0,
                        1,
                        1,
                        GridConstraints.ANCHOR_CENTER,
                        GridConstraints.FILL_VERTICAL,
                        GridConstraints.SIZEPOLICY_CAN_SHRINK,
                        GridConstraints.SIZEPOLICY_CAN_GROW | GridConstraints.SIZEPOLICY_WANT_GROW,
                        null,
                        null,
                        null
                )
        );

        jvmpiBox = new JCheckBox();
        setButtonText(jvmpiBox, ResourceBundle.getBundle(STRINGS[6]).getString(STRINGS[5]));
        jvmpiBox.setSelected(false);

        panel.add(
                jvmpiBox,
                new GridConstraints(
                        1,
                        0,
                        1,
                        1,
                        GridConstraints.ANCHOR_WEST,
                        GridConstraints.FILL_NONE,
                        GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW,
                        GridConstraints.SIZEPOLICY_FIXED,
                        null,
                        null,
                        null
                )
        );

        interpretedBox = new JCheckBox();
        // Unlike the other two boxes there is no explicit setSelected(false); a new JCheckBox
        // starts unselected.
        setButtonText(interpretedBox, ResourceBundle.getBundle(STRINGS[6]).getString(STRINGS[3]));

        panel.add(
                interpretedBox,
                new GridConstraints(
                        2,
                        0,
                        1,
                        1,
                        GridConstraints.ANCHOR_WEST,
                        GridConstraints.FILL_NONE,
                        GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW,
                        GridConstraints.SIZEPOLICY_FIXED,
                        null,
                        null,
                        null
                )
        );

        button = new JButton();
        // getResource yields null when the path is not found, and building the ImageIcon then
        // throws during construction.
        button.setIcon(new ImageIcon(getClass().getResource(STRINGS[2])));
        setButtonText(button, ResourceBundle.getBundle(STRINGS[6]).getString(STRINGS[1]));

        panel.add(
                button,
                new GridConstraints(
                        4,
                        0,
                        1,
                        1,
                        GridConstraints.ANCHOR_WEST,
                        GridConstraints.FILL_NONE,
                        GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW,
                        GridConstraints.SIZEPOLICY_FIXED,
                        null,
                        null,
                        null
                )
        );
    }

    /**
     * Returns the same panel as createEditor, without its null check.
     */
    public JComponent getRootComponent() {
        return panel;
    }

    /**
     * Sets button text with mnemonic
     * when ampersand char (&)  is met it is not added to text but next char is used as mnemonic
     */
    private void setButtonText(final AbstractButton button, final String buttonText) {
        // Example: "&Save" gives text "Save" with mnemonic 'S' at index 0, while "A&&B" gives
        // "A&B" and no mnemonic, because a doubled ampersand appends one literal '&'.
        StringBuffer buffer = new StringBuffer();
        boolean mnemonicsWasSetted = false;
        char mnemonic = '\0';
        int mnemonicIndex = -1;
        for (int i = 0; i < buttonText.length(); i++) {
            if (buttonText.charAt(i) == '&') {
                // Skips the ampersand itself; the next character is still appended below, whether
                // or not it becomes the mnemonic.
                i++;
                if (i == buttonText.length()) {
                    // A trailing ampersand is dropped and ends the scan.
                    break;
                }
                // Only the first marker counts; later single ampersands are stripped but set
                // nothing.
                if (!mnemonicsWasSetted && buttonText.charAt(i) != '&') {
                    mnemonicsWasSetted = true;
                    mnemonic = buttonText.charAt(i);
                    // Index in the stripped text, e.g. "Op&en" becomes "Open" with index 2.
                    mnemonicIndex = buffer.length();
                }
            }
            buffer.append(buttonText.charAt(i));
        }
        button.setText(buffer.toString());
        // Without a marker the button's mnemonic is left untouched.
        if (mnemonicsWasSetted) {
            button.setMnemonic(mnemonic);
            button.setDisplayedMnemonicIndex(mnemonicIndex);
        }
    }
}
