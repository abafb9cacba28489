/*
 * Builds a small form and moves its two values between the widgets and ZendeNoOpenTool's global
 * properties. readProperties copies the stored executable path and new-window flag into the field
 * and check box, and writeProperties copies them back. The page keeps no values of its own, so
 * separate pages all show the same stored settings. Nothing is validated before storing.
 */
package com.zendeno.integrations.jbuilder.properties;

import com.borland.primetime.properties.PropertyPage;
import com.zendeno.integrations.jbuilder.ZendeNoOpenTool;
import java.awt.BorderLayout;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

/**
 * The ZendeNo property page: the ZendeNo executable and whether ZendeNo always opens new windows.
 */
public class ZendeNoPropertyPage extends PropertyPage
{

  private final JTextField executableField = new JTextField(30);
  private final JCheckBox openNewWindowsCheckBox = new JCheckBox("Always open new windows in ZendeNo");

  public ZendeNoPropertyPage()
  {
    JLabel executableLabel = new JLabel("ZendeNo executable:");
    // Ties the label to the field for accessibility and mnemonic focus.
    executableLabel.setLabelFor(executableField);
    // The label sits left of a field that stretches with the width, the check box goes underneath,
    // and the group is pinned to the top so extra height stays empty.
    JPanel fields = new JPanel(new BorderLayout(5, 5));
    fields.add(executableLabel, BorderLayout.WEST);
    fields.add(executableField, BorderLayout.CENTER);
    fields.add(openNewWindowsCheckBox, BorderLayout.SOUTH);
    setLayout(new BorderLayout());
    add(fields, BorderLayout.NORTH);
  }

  public void writeProperties()
  {
    // Stored exactly as typed, without trimming; an empty field stores an empty path.
    ZendeNoOpenTool.EXECUTABLE.setValue(executableField.getText());
    ZendeNoOpenTool.NEW_WINDOW.setBoolean(openNewWindowsCheckBox.isSelected());
  }

  public void readProperties()
  {
    executableField.setText(ZendeNoOpenTool.EXECUTABLE.getValue());
    openNewWindowsCheckBox.setSelected(ZendeNoOpenTool.NEW_WINDOW.getBoolean());
  }

}
