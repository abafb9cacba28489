/*
 * Registers the open tool and takes the settings-root page factory from the first registered
 * property group. It writes values through one page and reads them through a second, new page.
 * Pages keep no state of their own, so the second page shows the values only if writeProperties
 * stored them in the global properties.
 */
package com.zendeno.integrations.jbuilder;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.borland.primetime.properties.PropertyManager;
import com.borland.primetime.properties.PropertyPage;
import com.borland.primetime.properties.PropertyPageFactory;
import java.awt.Component;
import java.awt.Container;
import javax.swing.JCheckBox;
import javax.swing.JTextField;
import org.junit.jupiter.api.Test;

class ZendeNoOpenToolTest
{
  @Test
  void registeredFactoryGivesNewPagesThatReadBackWhatOneWrote()
  {
    ZendeNoOpenTool.initOpenTool((byte)4, (byte)0);
    // Relies on ZendeNoOpenTool's group being the first one the property manager holds.
    PropertyPageFactory factory = PropertyManager.getPropertyGroups().get(0).getPageFactory(PropertyManager.getSettingsRootNode());
    assertEquals("ZendeNo", factory.getPageName());

    PropertyPage page = factory.createPropertyPage();
    page.readProperties();
    // find returns the first text field and the first check box met, which on this page are its
    // only ones.
    find(page, JTextField.class).setText("/opt/zendeno/bin/zendeno");
    find(page, JCheckBox.class).setSelected(true);
    page.writeProperties();

    PropertyPage reopened = factory.createPropertyPage();
    assertNotSame(page, reopened);
    reopened.readProperties();
    assertEquals("/opt/zendeno/bin/zendeno", find(reopened, JTextField.class).getText());
    assertTrue(find(reopened, JCheckBox.class).isSelected());
  }

  /**
   * Depth-first search in component order returning the first instance of type, or null when there
   * is none; a matching container is returned without searching inside it.
   */
  private static <T extends Component> T find(Container container, Class<T> type)
  {
    for (Component component : container.getComponents()) {
      if (type.isInstance(component)) {
        return type.cast(component);
      }
      T found = component instanceof Container ? find((Container)component, type) : null;
      if (found != null) {
        return found;
      }
    }
    return null;
  }
}
