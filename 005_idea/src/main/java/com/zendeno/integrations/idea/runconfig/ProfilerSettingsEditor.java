/*
 * Swing editor that shows and edits a ProfilerRunSettings: a JVM folder path, three check boxes
 * and a browse button wired to BrowseButtonListener. The constructor builds the grid panel in
 * initComponents before attaching listeners, because those calls use fields it creates.
 * resetEditorFrom copies settings into the widgets, resolving the path through resolveProfile, and
 * applyEditorTo copies them back. Labels come from a resource bundle named in a string table, with
 * '&' markers turned into mnemonics.
 */
package com.zendeno.integrations.idea.runconfig;

import com.intellij.openapi.fileChooser.FileChooserDescriptor;
import com.intellij.openapi.options.ConfigurationException;
import com.intellij.openapi.options.SettingsEditor;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.ui.TextFieldWithBrowseButton;
import com.intellij.uiDesigner.core.GridConstraints;
import com.intellij.uiDesigner.core.GridLayoutManager;
import com.intellij.uiDesigner.core.Spacer;
import com.zendeno.integrations.idea.util.Localization;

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

class ProfilerSettingsEditor extends SettingsEditor<ProfilerRunSettings> {

  /**
   * Text table filled at class load through decode; entry 4 names the resource bundle, others
   * serve as bundle keys, message keys or an icon resource path.
   */
  private static final String[] STRINGS = {
      decode(""), decode(""), decode(""), decode(""), decode(""), decode(""),
      decode(""), decode(""), decode(""), decode(""), decode("")
  };

  @NotNull
  private final Project project;

  private JPanel panel;
  private TextFieldWithBrowseButton pathField;
  private JCheckBox windowCheckBox;
  private JCheckBox jvmpiCheckBox;
  private JCheckBox interpretedCheckBox;
  private JButton browseButton;

  ProfilerSettingsEditor(@NotNull Project project) {
    this.project = project;
    // Must run first: the listener setup below dereferences pathField and browseButton, which
    // initComponents creates.
    initComponents();

    String pathFieldTitle = Localization.format(STRINGS[9], new Object[0]);
    String pathFieldDescription = Localization.message(STRINGS[8]);
    // The descriptor's second flag is chooseFolders and the rest are false, so the chooser picks
    // one folder and no files.
    pathField.addBrowseFolderListener(
        pathFieldTitle, pathFieldDescription, null, new FileChooserDescriptor(false, true, false, false, false, false));

    browseButton.addActionListener(new BrowseButtonListener(this, project));
  }

  /**
   * Decodes an obfuscated string constant.
   */
  private static String decode(String encoded) {
    char[] chars = encoded.toCharArray();
    for (int i = 0; i < chars.length; i++) {
      int key;
      // Same scheme as the run configuration's decode but with its own five keys: each char is
      // XORed with the key for its index modulo 5, then the result is interned.
      switch (i % 5) {
        case 0:
          key = 1;
          break;
        case 1:
          key = 17;
          break;
        case 2:
          key = 3;
          break;
        case 3:
          key = 53;
          break;
        default:
          key = 13;
          break;
      }
      chars[i] = (char) (chars[i] ^ key);
    }
    return new String(chars).intern();
  }

  @Override
  protected void resetEditorFrom(ProfilerRunSettings settings) {
    // resolveProfile may write a module SDK path into settings.JVM when it is empty, so merely
    // showing the editor can change the settings.
    pathField.setText(settings.resolveProfile(null, project).getPath());
    windowCheckBox.setSelected(settings.WINDOW);
    jvmpiCheckBox.setSelected(settings.JVMPI);
    interpretedCheckBox.setSelected(settings.INTERPRETED);
  }

  @Override
  protected void applyEditorTo(ProfilerRunSettings settings) throws ConfigurationException {
    // Text is stored as typed, even when empty; an empty value is refilled by resolveProfile the
    // next time the settings are resolved.
    settings.JVM = pathField.getText();
    settings.WINDOW = windowCheckBox.isSelected();
    settings.JVMPI = jvmpiCheckBox.isSelected();
    settings.INTERPRETED = interpretedCheckBox.isSelected();
  }

  @NotNull
  @Override
  protected JComponent createEditor() {
    // Returns the panel built in the constructor; no new component is made per call.
    return panel;
  }

  @Override
  protected void disposeEditor() {
  }

  /**
   * Gives the button listener access to the editor panel.
   */
  static JPanel panelOf(ProfilerSettingsEditor editor) {
    return editor.panel;
  }

  /**
   * Builds the editor panel and its components.
   */
  private void initComponents() {
    panel = new JPanel();
    // Six rows by two columns with 5-pixel insets on every side. Column 0 holds the label and a
    // spacer; column 1 holds the path field, three check boxes in rows 1 to 3 and the browse
    // button in row 5.
    panel.setLayout(
        new GridLayoutManager(
            6, 2, new Insets(5, 5, 5, 5), -1, -1, false, false));
    final JLabel pathLabel = new JLabel();
    this.setLabelText(pathLabel, ResourceBundle.getBundle(STRINGS[4])
        .getString(STRINGS[6]));
    panel.add(
        pathLabel,
        new GridConstraints(
            0,
            0,
            1,
            1,
            GridConstraints.ANCHOR_WEST,
            GridConstraints.FILL_NONE,
            GridConstraints.SIZEPOLICY_FIXED,
            GridConstraints.SIZEPOLICY_FIXED,
            null,
            null,
            null));
    pathField = new TextFieldWithBrowseButton();
    panel.add(
        pathField,
        new GridConstraints(
            0,
            1,
            1,
            1,
            GridConstraints.ANCHOR_WEST,
            GridConstraints.FILL_HORIZONTAL,
            GridConstraints.SIZEPOLICY_CAN_GROW | GridConstraints.SIZEPOLICY_WANT_GROW,
            GridConstraints.SIZEPOLICY_FIXED,
            null,
            new Dimension(150, -1),
            null));
    windowCheckBox = new JCheckBox();
    this.setButtonText(
        windowCheckBox,
        ResourceBundle.getBundle(STRINGS[4]).getString(STRINGS[3]));
    panel.add(
        windowCheckBox,
        new GridConstraints(
            1,
            1,
            1,
            1,
            GridConstraints.ANCHOR_WEST,
            GridConstraints.FILL_NONE,
            GridConstraints.SIZEPOLICY_CAN_GROW | GridConstraints.SIZEPOLICY_CAN_SHRINK,
            GridConstraints.SIZEPOLICY_FIXED,
            null,
            null,
            null));
    // This row 4 spacer can grow vertically, soaking up spare height so the rows above stay packed
    // at the top.
    panel.add(
        new Spacer(),
        new GridConstraints(
            4,
            0,
            1,
            1,
            GridConstraints.ANCHOR_CENTER,
            GridConstraints.FILL_VERTICAL,
            GridConstraints.SIZEPOLICY_CAN_SHRINK,
            GridConstraints.SIZEPOLICY_CAN_GROW | GridConstraints.SIZEPOLICY_WANT_GROW,
            null,
            null,
            null));
    jvmpiCheckBox = new JCheckBox();
    this.setButtonText(
        jvmpiCheckBox,
        ResourceBundle.getBundle(STRINGS[4]).getString(STRINGS[5]));
    // Unchecked until resetEditorFrom applies the stored value.
    jvmpiCheckBox.setSelected(false);
    panel.add(
        jvmpiCheckBox,
        new GridConstraints(
            2,
            1,
            1,
            1,
            GridConstraints.ANCHOR_WEST,
            GridConstraints.FILL_NONE,
            GridConstraints.SIZEPOLICY_CAN_GROW | GridConstraints.SIZEPOLICY_CAN_SHRINK,
            GridConstraints.SIZEPOLICY_FIXED,
            null,
            null,
            null));
    interpretedCheckBox = new JCheckBox();
    this.setButtonText(
        interpretedCheckBox,
        ResourceBundle.getBundle(STRINGS[4]).getString(STRINGS[2]));
    panel.add(
        interpretedCheckBox,
        new GridConstraints(
            3,
            1,
            1,
            1,
            GridConstraints.ANCHOR_WEST,
            GridConstraints.FILL_NONE,
            GridConstraints.SIZEPOLICY_CAN_GROW | GridConstraints.SIZEPOLICY_CAN_SHRINK,
            GridConstraints.SIZEPOLICY_FIXED,
            null,
            null,
            null));
    browseButton = new JButton();
    this.setButtonText(
        browseButton,
        ResourceBundle.getBundle(STRINGS[4]).getString(STRINGS[1]));
    browseButton.setIcon(new ImageIcon(getClass().getResource(STRINGS[0])));
    panel.add(
        browseButton,
        new GridConstraints(
            5,
            1,
            1,
            1,
            GridConstraints.ANCHOR_WEST,
            GridConstraints.FILL_NONE,
            GridConstraints.SIZEPOLICY_CAN_GROW | GridConstraints.SIZEPOLICY_CAN_SHRINK,
            GridConstraints.SIZEPOLICY_FIXED,
            null,
            null,
            null));
    // Links the label to the field so the label's mnemonic moves focus into the path field.
    pathLabel.setLabelFor(pathField);
  }

  /**
   * @noinspection ALL
   */
  public JComponent getPanel() {
    return panel;
  }

  /**
   * Sets the label text, using the first character after a single '&' as mnemonic.
   */
  private void setLabelText(JLabel label, String text) {
    boolean haveMnemonic = false;
    int mnemonicIndex = -1;
    char[] chars = text.toCharArray();
    // The output is never longer than the input, so an array of the input length always fits.
    char[] newChars = new char[chars.length];
    int newLength = 0;
    char mnemonic = '\0';
    int i = 0;
    // Each '&' is dropped and the char after it kept; only the first '&' followed by a non-'&'
    // sets the mnemonic, at its index in the stripped text. Example: "&Path" shows "Path" with
    // mnemonic 'P' at index 0; "A&&B" shows "A&B" with no mnemonic; a trailing '&' as in "Run&" is
    // dropped, giving "Run".
    while (i < chars.length) {
      if (chars[i] == '&') {
        i++;
        if (i == chars.length) {
          break;
        }
        if (!haveMnemonic && chars[i] != '&') {
          haveMnemonic = true;
          mnemonic = chars[i];
          mnemonicIndex = newLength;
        }
      }
      newChars[newLength++] = chars[i];
      i++;
    }
    label.setText(new String(newChars, 0, newLength));
    if (haveMnemonic) {
      label.setDisplayedMnemonic(mnemonic);
      label.setDisplayedMnemonicIndex(mnemonicIndex);
    }
  }

  /**
   * Sets the button text, using the first character after a single '&' as mnemonic.
   */
  private void setButtonText(AbstractButton abstractButton, String text) {
    boolean haveMnemonic = false;
    int mnemonicIndex = -1;
    char[] chars = text.toCharArray();
    char[] newChars = new char[chars.length];
    int newLength = 0;
    char mnemonic = '\0';
    int i = 0;
    // Same stripping as setLabelText: "&Open" shows "Open" with mnemonic 'O' at index 0, and "&&"
    // alone yields "&" with no mnemonic.
    while (i < chars.length) {
      if (chars[i] == '&') {
        i++;
        if (i == chars.length) {
          break;
        }
        if (!haveMnemonic && chars[i] != '&') {
          haveMnemonic = true;
          mnemonic = chars[i];
          mnemonicIndex = newLength;
        }
      }
      newChars[newLength++] = chars[i];
      i++;
    }
    abstractButton.setText(new String(newChars, 0, newLength));
    if (haveMnemonic) {
      // Set only when a marker was found, so text without one leaves the button's mnemonic
      // untouched.
      abstractButton.setMnemonic(mnemonic);
      abstractButton.setDisplayedMnemonicIndex(mnemonicIndex);
    }
  }
}
