// Stand-in for JBuilder's launcher com.borland.primetime.PrimeTime: initializes the OpenTools named on the command line and plays the IDE options dialog.
package com.borland.primetime;

import com.borland.primetime.properties.PropertyGroup;
import com.borland.primetime.properties.PropertyManager;
import com.borland.primetime.properties.PropertyPage;
import com.borland.primetime.properties.PropertyPageFactory;
import java.awt.Component;
import java.awt.Container;
import java.util.LinkedHashMap;
import java.util.Map;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.text.JTextComponent;

public class PrimeTime
{
  public static final byte CURRENT_MAJOR_VERSION = 4;
  public static final byte CURRENT_MINOR_VERSION = 0;

  /**
   * Usage: PrimeTime &lt;OpenTool class&gt; [&lt;field&gt; &lt;value&gt;]...
   * Initializes the OpenTool, opens the pages its property groups give for the IDE options, types each
   * value into the field of that label, presses OK and opens the page again to show what it reads back.
   */
  public static void main(String[] args) throws Exception
  {
    Class.forName(args[0]).getMethod("initOpenTool", byte.class, byte.class)
        .invoke(null, CURRENT_MAJOR_VERSION, CURRENT_MINOR_VERSION);
    for (PropertyGroup group : PropertyManager.getPropertyGroups()) {
      group.initializeProperties();
      PropertyPageFactory factory = group.getPageFactory(PropertyManager.getSettingsRootNode());
      if (factory == null) {
        continue;
      }
      System.out.println("Page: " + factory.getPageName() + " - " + factory.getPageTooltip()
          + (factory.getPageIcon() != null ? " (icon " + factory.getPageIcon().getIconWidth() + "x" + factory.getPageIcon().getIconHeight() + ")" : ""));
      PropertyPage page = factory.createPropertyPage();
      page.readProperties();
      print("  fields", page);
      Map<String, JComponent> fields = fields(page, new LinkedHashMap<>());
      for (int i = 1; i + 1 < args.length; i += 2) {
        JComponent field = fields.get(args[i]);
        if (field instanceof JCheckBox) {
          ((JCheckBox)field).setSelected(Boolean.parseBoolean(args[i + 1]));
        }
        else if (field instanceof JTextComponent) {
          ((JTextComponent)field).setText(args[i + 1]);
        }
        else {
          System.out.println("  no field \"" + args[i] + "\"");
        }
      }
      page.writeProperties();
      System.out.println("  OK pressed, stored: " + PropertyManager.getUserProperties());
      PropertyPage reopened = factory.createPropertyPage();
      reopened.readProperties();
      print("  reopened", reopened);
    }
  }

  private static void print(String title, PropertyPage page)
  {
    System.out.println(title + ":");
    fields(page, new LinkedHashMap<>()).forEach((label, field) -> System.out.println("    " + label + " = "
        + (field instanceof JCheckBox ? ((JCheckBox)field).isSelected() : ((JTextComponent)field).getText())));
  }

  /** The page's fields by their label: a check box by its own text, another field by the label set for it. */
  private static Map<String, JComponent> fields(Container container, Map<String, JComponent> fields)
  {
    for (Component component : container.getComponents()) {
      if (component instanceof JCheckBox) {
        fields.put(((JCheckBox)component).getText(), (JCheckBox)component);
      }
      else if (component instanceof JLabel && ((JLabel)component).getLabelFor() instanceof JTextComponent) {
        fields.put(((JLabel)component).getText().replaceAll(":$", ""), (JComponent)((JLabel)component).getLabelFor());
      }
      else if (component instanceof Container) {
        fields((Container)component, fields);
      }
    }
    return fields;
  }
}
