// Stand-in for JBuilder's com.borland.primetime.properties.PropertyGroup (OpenTools API).
package com.borland.primetime.properties;

public interface PropertyGroup
{
  void initializeProperties();

  PropertyPageFactory getPageFactory(Object topic);
}
