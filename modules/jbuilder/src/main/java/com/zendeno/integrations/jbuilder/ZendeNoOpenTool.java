/*
 * initOpenTool registers an instance as a property group with PropertyManager. The property
 * manager then asks that group for page factories, and only the settings root node gets one: a new
 * ZendeNoPropertyPageFactory per request. The two global properties hold the stored settings,
 * which ZendeNoPropertyPage reads and writes. Both are in the zendeno category, defaulting to an
 * empty executable and false.
 */
package com.zendeno.integrations.jbuilder;

import com.borland.primetime.properties.GlobalBooleanProperty;
import com.borland.primetime.properties.GlobalProperty;
import com.borland.primetime.properties.PropertyGroup;
import com.borland.primetime.properties.PropertyManager;
import com.borland.primetime.properties.PropertyPageFactory;
import com.zendeno.integrations.jbuilder.properties.ZendeNoPropertyPageFactory;
import java.awt.image.BufferedImage;
import javax.swing.Icon;
import javax.swing.ImageIcon;

/**
 * The OpenTool JBuilder loads: it adds the ZendeNo property page to the IDE options and keeps its settings.
 */
public class ZendeNoOpenTool implements PropertyGroup
{

  /**
   * A newly created ARGB image is fully transparent, so this is a blank 16 by 16 icon.
   */
  public static final Icon ICON = new ImageIcon(new BufferedImage(16, 16, BufferedImage.TYPE_INT_ARGB));

  public static final GlobalProperty EXECUTABLE = new GlobalProperty("zendeno", "executable", "");
  public static final GlobalBooleanProperty NEW_WINDOW = new GlobalBooleanProperty("zendeno", "newWindow", false);

  /**
   * The version arguments are not consulted, and each call registers another new instance.
   */
  public static void initOpenTool(byte majorVersion, byte minorVersion)
  {
    PropertyManager.registerPropertyGroup(new ZendeNoOpenTool());
  }

  /**
   * Nothing to set up: the properties are static fields created with the class.
   */
  public void initializeProperties()
  {
  }

  public PropertyPageFactory getPageFactory(Object topic)
  {
    // Compared by identity, so only the exact object returned by getSettingsRootNode gets the
    // page; every other topic gets null.
    return topic == PropertyManager.getSettingsRootNode() ? new ZendeNoPropertyPageFactory() : null;
  }

}
