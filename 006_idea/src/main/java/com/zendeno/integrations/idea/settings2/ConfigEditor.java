/*
 * Builds the Swing form for editing one run configuration and moves values between that form and a
 * ZendeNoConfig. resetEditorFrom copies the config into the widgets and stores its selection in
 * info. applyEditorTo writes the selection and widget values back, rejecting a port that does not
 * parse. setInfo replaces the selection and refreshes the path field unless the user has typed
 * their own text there. Widget captions come from a resource bundle using '&' mnemonic markup, and
 * every literal string is read by index from a static table filled once at class load.
 */
package com.zendeno.integrations.idea.settings2;

import com.intellij.openapi.options.ConfigurationException;
import com.intellij.openapi.options.SettingsEditor;
import com.intellij.openapi.ui.TextFieldWithBrowseButton;
import com.intellij.uiDesigner.core.GridConstraints;
import com.intellij.uiDesigner.core.GridLayoutManager;
import com.intellij.uiDesigner.core.Spacer;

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
import javax.swing.JTextField;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;

import com.zendeno.integrations.idea.util.MessageUtil;

class ConfigEditor extends SettingsEditor<ZendeNoConfig> {
    private JPanel panel;

    private TextFieldWithBrowseButton browseField;
    private JTextField pathField;
    private JTextField portField;
    private JCheckBox windowBox;
    private JCheckBox jvmpiBox;
    private JCheckBox interpretedBox;
    private JButton helpButton;

    /**
     * Current selection, copied into the config on apply; it stays null until setInfo receives a
     * non-null selection, and a null selection never clears it.
     */
    private ConfigSelection info;

    /**
     * initComponents must run first, because the listeners are attached to browseField and
     * helpButton, which it creates; each listener is given this editor.
     */
    ConfigEditor() {
        initComponents();
        browseField.addActionListener(
                new BrowseFieldListener(this));

        helpButton.addActionListener(
                new HelpButtonListener(this));
    }

    @Override
    protected void resetEditorFrom(ZendeNoConfig config) {
        // The path is set before setInfo runs, so setInfo compares against the stored path when
        // deciding whether to overwrite it.
        pathField.setText(config.PATH);
        windowBox.setSelected(config.WINDOW);
        jvmpiBox.setSelected(config.JVMPI);
        interpretedBox.setSelected(config.INTERPRETED);
        portField.setText(String.valueOf(config.PORT));

        // setInfo ignores a null result, so a config without a selection leaves the previous
        // selection in place.
        setInfo(config.getSelection(null));
    }

    @Override
    protected void applyEditorTo(ZendeNoConfig config) throws ConfigurationException {
        // The selection fields come from info, not from a widget, because browseField is read-only
        // and only shows the display name.
        config.PLATFORM = info.getPlatform();
        config.VENDOR = info.getVendor();
        config.VERSION = info.getVersion();
        config.X64 = info.isX64();

        config.PATH = pathField.getText();
        config.WINDOW = windowBox.isSelected();
        config.JVMPI = jvmpiBox.isSelected();
        config.INTERPRETED = interpretedBox.isSelected();
        try {
            // Integer.parseInt does no trimming, so "8080" gives 8080, while "", " 8080" or "80a"
            // fail and are reported with the rejected text.
            config.PORT = Integer.parseInt(portField.getText());
        } catch (NumberFormatException e) {
            throw new ConfigurationException(MessageUtil.format(strings[8], portField.getText()));
        }
    }

    @NotNull
    protected JComponent createEditor() {
        // initComponents assigns panel on the first line it runs during construction, so each call
        // returns the same panel instance.
        if (panel != null) {
            return panel;
        }
        throw new IllegalStateException(strings[7]);
    }

    protected void disposeEditor() {
    }

    /**
     * The path field counts as auto-filled when it is empty or still equals the text derived from
     * the previous selection.
     */
    private void setInfo(ConfigSelection selection) {
        if (selection == null) {
            return;
        }
        
        // The old derived text must be computed before info is replaced, or the comparison below
        // would test against the new selection.
        String textBeforeSetInfo = null;
        if (info != null) {
            textBeforeSetInfo = describeInfo(info);
        }

        info = selection;
        browseField.setText(selection.getDisplayName());
        // If the old selection derived "A" and the field holds "A", it is replaced by the new
        // derived text; if the user typed "B", it is kept.
        if ((pathField.getText().length() == 0) || (pathField.getText().equals(textBeforeSetInfo))) {
            pathField.setText(describeInfo(selection));
        }
    }

    @NonNls
    private static String describeInfo(ConfigSelection selection) {
        // The selection's platform is compared with two localized names; the first match gives
        // strings[1], plus strings[4] when x64; the second gives strings[3]; anything else falls
        // back to strings[0]. strings[5] is then appended.
        String platform = MessageUtil.getString(strings[6]).equals(selection.getPlatform()) ? strings[1] + (selection.isX64() ? strings[4] : "") : 
            MessageUtil.getString(strings[2]).equals(selection.getPlatform()) ? strings[3] : strings[0];
        return platform + strings[5]; 
    }

    /**
     * getInfo, getPanel and assignInfo are static package-level accessors that let other classes
     * in this package read the selection and panel, or set a selection through setInfo and its
     * path rule.
     */
    static ConfigSelection getInfo(ConfigEditor configEditor) {
        return configEditor.info;
    }

    static JPanel getPanel(ConfigEditor configEditor) {
        return configEditor.panel;
    }

    static void assignInfo(ConfigEditor configEditor, ConfigSelection info) {
        configEditor.setInfo(info);
    }

    private void initComponents() {
        panel = new JPanel();

        //======== panel ========
        {
            // The grid has 8 rows and 2 columns with 5-pixel insets; -1 for both gaps keeps the
            // layout's default spacing.
            panel.setLayout(new GridLayoutManager(8, 2, new Insets(5, 5, 5, 5), -1, -1, false, false));

            //---- label1 ----
            final JLabel label1 = new JLabel();
            java.util.ResourceBundle bundle = ResourceBundle.getBundle(strings[16]);
            loadLabelText(label1, bundle.getString(strings[14]));
            panel.add(label1, new GridConstraints(0, 0, 1, 1,
                    GridConstraints.ANCHOR_WEST, GridConstraints.FILL_NONE,
                    GridConstraints.SIZEPOLICY_FIXED, GridConstraints.SIZEPOLICY_FIXED,
                    null, null, null));

            //---- browseField ----
            browseField = new TextFieldWithBrowseButton();
            // Not editable, so the displayed name only changes through setInfo.
            browseField.setEditable(false);
            panel.add(browseField, new GridConstraints(0, 1, 1, 1,
                    GridConstraints.ANCHOR_WEST, GridConstraints.FILL_HORIZONTAL,
                    GridConstraints.SIZEPOLICY_CAN_GROW | GridConstraints.SIZEPOLICY_WANT_GROW, GridConstraints.SIZEPOLICY_FIXED,
                    null, new Dimension(150, -1), null));

            //---- label2 ----
            final JLabel label2 = new JLabel();
            bundle = ResourceBundle.getBundle(strings[16]);
            loadLabelText(label2, bundle.getString(strings[17]));
            panel.add(label2, new GridConstraints(1, 0, 1, 1,
                    GridConstraints.ANCHOR_WEST, GridConstraints.FILL_NONE,
                    GridConstraints.SIZEPOLICY_FIXED, GridConstraints.SIZEPOLICY_FIXED,
                    null, null, null));

            //---- pathField ----
            pathField = new JTextField();
            panel.add(pathField, new GridConstraints(1, 1, 1, 1,
                    GridConstraints.ANCHOR_WEST, GridConstraints.FILL_HORIZONTAL,
                    GridConstraints.SIZEPOLICY_CAN_GROW | GridConstraints.SIZEPOLICY_WANT_GROW, GridConstraints.SIZEPOLICY_FIXED,
                    null, new Dimension(150, -1), null));

            //---- label3 ----
            final JLabel label3 = new JLabel();
            bundle = ResourceBundle.getBundle(strings[16]);
            loadLabelText(label3, bundle.getString(strings[13]));
            panel.add(label3, new GridConstraints(2, 0, 1, 1,
                    GridConstraints.ANCHOR_WEST, GridConstraints.FILL_NONE,
                    GridConstraints.SIZEPOLICY_FIXED, GridConstraints.SIZEPOLICY_FIXED,
                    null, null, null));

            //---- portField ----
            portField = new JTextField();
            panel.add(portField, new GridConstraints(2, 1, 1, 1,
                    GridConstraints.ANCHOR_WEST, GridConstraints.FILL_HORIZONTAL,
                    GridConstraints.SIZEPOLICY_CAN_GROW | GridConstraints.SIZEPOLICY_WANT_GROW, GridConstraints.SIZEPOLICY_FIXED,
                    null, new Dimension(150, -1), null));

            //---- windowBox ----
            windowBox = new JCheckBox();
            bundle = ResourceBundle.getBundle(strings[16]);
            loadButtonText(windowBox, bundle.getString(strings[12]));
            panel.add(windowBox, new GridConstraints(3, 1, 1, 1,
                    GridConstraints.ANCHOR_WEST, GridConstraints.FILL_NONE,
                    GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, GridConstraints.SIZEPOLICY_FIXED,
                    null, null, null));

            //---- spacer ----
            Spacer spacer = new Spacer();
            // Row 6 is placed by its constraint, not by the order in which components are added;
            // the spacer's want-grow vertical policy takes the extra height and keeps the help
            // button in row 7 at the bottom.
            panel.add(spacer, new GridConstraints(6, 0, 1, 1,
                    GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_VERTICAL,
                    GridConstraints.SIZEPOLICY_CAN_SHRINK, GridConstraints.SIZEPOLICY_CAN_GROW | GridConstraints.SIZEPOLICY_WANT_GROW,
                    null, null, null));

            //---- jvmpiBox ----
            jvmpiBox = new JCheckBox();
            bundle = ResourceBundle.getBundle(strings[16]);
            loadButtonText(jvmpiBox, bundle.getString(strings[15]));
            panel.add(jvmpiBox, new GridConstraints(4, 1, 1, 1,
                    GridConstraints.ANCHOR_WEST, GridConstraints.FILL_NONE,
                    GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, GridConstraints.SIZEPOLICY_FIXED,
                    null, null, null));

            //---- interpretedBox ----
            interpretedBox = new JCheckBox();
            bundle = ResourceBundle.getBundle(strings[16]);
            loadButtonText(interpretedBox, bundle.getString(strings[11]));
            panel.add(interpretedBox, new GridConstraints(5, 1, 1, 1,
                    GridConstraints.ANCHOR_WEST, GridConstraints.FILL_NONE,
                    GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, GridConstraints.SIZEPOLICY_FIXED,
                    null, null, null));

            //---- helpButton ----
            helpButton = new JButton();
            helpButton.setIcon(new ImageIcon(getClass().getResource(strings[10])));
            bundle = ResourceBundle.getBundle(strings[16]);
            loadButtonText(helpButton, bundle.getString(strings[9]));
            panel.add(helpButton, new GridConstraints(7, 1, 1, 1,
                    GridConstraints.ANCHOR_WEST, GridConstraints.FILL_NONE,
                    GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, GridConstraints.SIZEPOLICY_FIXED,
                    null, null, null));

            //---- label1 ----
            label1.setLabelFor(browseField);

            //---- label2 ----
            label2.setLabelFor(pathField);

            //---- label3 ----
            label3.setLabelFor(portField);
        }
    }

    public JComponent getRootComponent() {
        return panel;
    }

    // '&' marks the following character as mnemonic; "&&" stands for a literal '&'
    private void loadLabelText(JLabel label, String text) {
        StringBuffer result = new StringBuffer();
        boolean haveMnemonic = false;
        char mnemonic = '\0';
        int mnemonicIndex = -1;
        // Example: "Save &As" shows "Save As" with mnemonic 'A' at index 5; "R&&D" shows "R&D"
        // with no mnemonic; a trailing '&' is dropped.
        for (int pos = 0; pos < text.length(); pos++) {
            if (text.charAt(pos) == '&') {
                pos++;
                if (pos == text.length()) {
                    break;
                }
                // Only the first single '&' sets the mnemonic; a later "&x" just loses its '&',
                // and mnemonicIndex is the position in the output, not in the input.
                if (!haveMnemonic && text.charAt(pos) != '&') {
                    haveMnemonic = true;
                    mnemonic = text.charAt(pos);
                    mnemonicIndex = result.length();
                }
            }
            result.append(text.charAt(pos));
        }
        label.setText(result.toString());
        if (haveMnemonic) {
            label.setDisplayedMnemonic(mnemonic);
            label.setDisplayedMnemonicIndex(mnemonicIndex);
        }
    }

    // '&' marks the following character as mnemonic; "&&" stands for a literal '&'
    private void loadButtonText(AbstractButton button, String text) {
        StringBuffer result = new StringBuffer();
        boolean haveMnemonic = false;
        char mnemonic = '\0';
        int mnemonicIndex = -1;
        for (int pos = 0; pos < text.length(); pos++) {
            if (text.charAt(pos) == '&') {
                pos++;
                if (pos == text.length()) {
                    break;
                }
                if (!haveMnemonic && text.charAt(pos) != '&') {
                    haveMnemonic = true;
                    mnemonic = text.charAt(pos);
                    mnemonicIndex = result.length();
                }
            }
            result.append(text.charAt(pos));
        }
        // Same parsing as loadLabelText; only the final calls differ, since buttons take
        // setMnemonic rather than setDisplayedMnemonic.
        button.setText(result.toString());
        if (haveMnemonic) {
            button.setMnemonic(mnemonic);
            button.setDisplayedMnemonicIndex(mnemonicIndex);
        }
    }

    /**
     * Indexed by position everywhere in the file; for example, 16 names the resource bundle and 8
     * is the message for a bad port, so reordering entries changes which text each use gets.
     */
    private static final String[] strings;
    static {
        String[] encoded = {
                "", "", "", "", "", "", "", "", "",
                "", "", "", "", "", "", "", "", ""
        };
        String[] decoded = new String[encoded.length];
        // Each entry is passed through decode once here, so later lookups in the class just index
        // the array.
        for (int n = 0; n < encoded.length; n++) {
            decoded[n] = decode(encoded[n]);
        }
        strings = decoded;
    }

    // XORs each character with a five-step repeating key
    private static String decode(String value) {
        // Key by position: index 0 uses 105, index 1 uses 23, index 7 (7 % 5 = 2) uses 40. Because
        // XOR undoes itself, running decode twice returns the input.
        char[] chars = value.toCharArray();
        for (int n = 0; n < chars.length; n++) {
            int key;
            switch (n % 5) {
                case 0:
                    key = 105;
                    break;
                case 1:
                    key = 23;
                    break;
                case 2:
                    key = 40;
                    break;
                case 3:
                    key = 96;
                    break;
                default:
                    key = 88;
                    break;
            }
            chars[n] = (char) (chars[n] ^ key);
        }
        // Interning makes equal results share one instance with other interned strings.
        return new String(chars).intern();
    }
}
