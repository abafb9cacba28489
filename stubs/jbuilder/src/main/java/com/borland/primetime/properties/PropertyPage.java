// Stand-in for JBuilder's com.borland.primetime.properties.PropertyPage (OpenTools API).
package com.borland.primetime.properties;

import javax.swing.JPanel;

public abstract class PropertyPage extends JPanel
{
  public abstract void writeProperties();

  public abstract void readProperties();
}
