// Stand-in for JBuilder's com.borland.primetime.properties.PropertyPageFactory (OpenTools API).
package com.borland.primetime.properties;

import javax.swing.Icon;

public abstract class PropertyPageFactory
{
  protected String name;
  protected String tooltip;
  protected Icon icon;

  public PropertyPageFactory(String name, String tooltip, Icon icon)
  {
    this.name = name;
    this.tooltip = tooltip;
    this.icon = icon;
  }

  public String getPageName()
  {
    return name;
  }

  public String getPageTooltip()
  {
    return tooltip;
  }

  public Icon getPageIcon()
  {
    return icon;
  }

  public abstract PropertyPage createPropertyPage();
}
