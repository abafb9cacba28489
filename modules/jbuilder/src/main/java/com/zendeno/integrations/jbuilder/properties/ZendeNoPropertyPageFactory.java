/*
 * Gives JBuilder's property framework a factory that builds ZendeNo property pages, handing its
 * title, description and icon to the base factory.
 */
package com.zendeno.integrations.jbuilder.properties;

import com.borland.primetime.properties.PropertyPage;
import com.borland.primetime.properties.PropertyPageFactory;
import com.zendeno.integrations.jbuilder.ZendeNoOpenTool;

/**
 * The property page factory for the ZendeNo property page.
 */
public class ZendeNoPropertyPageFactory extends PropertyPageFactory
{

  public ZendeNoPropertyPageFactory()
  {
    super("ZendeNo", "Invoke ZendeNo", ZendeNoOpenTool.ICON);
  }

  public PropertyPage createPropertyPage()
  {
    // Each call builds a new page, so no page state is shared between calls.
    return new ZendeNoPropertyPage();
  }

}
