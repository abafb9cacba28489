// Stand-in for JBuilder's com.borland.primetime.properties.GlobalProperty (OpenTools API): a user-wide setting kept by PropertyManager.
package com.borland.primetime.properties;

public class GlobalProperty
{
  private final String key;
  private final String defaultValue;

  public GlobalProperty(String category, String name, String defaultValue)
  {
    this.key = category + "." + name;
    this.defaultValue = defaultValue;
  }

  public String getValue()
  {
    return PropertyManager.getUserProperties().getOrDefault(key, defaultValue);
  }

  public void setValue(String value)
  {
    PropertyManager.getUserProperties().put(key, value);
  }
}
