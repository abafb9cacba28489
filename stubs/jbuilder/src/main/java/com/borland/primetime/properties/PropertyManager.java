// Stand-in for JBuilder's com.borland.primetime.properties.PropertyManager (OpenTools API): holds the registered groups and the user's global properties.
package com.borland.primetime.properties;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class PropertyManager
{
  private static final Object SETTINGS_ROOT = new Object();
  private static final List<PropertyGroup> groups = new ArrayList<>();
  private static final Map<String, String> userProperties = new TreeMap<>();

  public static void registerPropertyGroup(PropertyGroup group)
  {
    groups.add(group);
  }

  public static List<PropertyGroup> getPropertyGroups()
  {
    return groups;
  }

  /** The topic of the IDE-wide options dialog. */
  public static Object getSettingsRootNode()
  {
    return SETTINGS_ROOT;
  }

  /** The stored global properties, keyed "category.name" as in the user's properties file. */
  public static Map<String, String> getUserProperties()
  {
    return userProperties;
  }
}
