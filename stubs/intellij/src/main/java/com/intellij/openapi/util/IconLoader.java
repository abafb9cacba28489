// Stands in for IntelliJ's com.intellij.openapi.util.IconLoader.
package com.intellij.openapi.util;

import java.net.URL;
import javax.swing.Icon;
import javax.swing.ImageIcon;

public final class IconLoader {
    private IconLoader() {
    }

    public static Icon getIcon(String path) {
        URL url = IconLoader.class.getResource(path);
        if (url == null) {
            url = Thread.currentThread().getContextClassLoader().getResource(path.startsWith("/") ? path.substring(1) : path);
        }
        if (url == null) {
            throw new IllegalArgumentException("Icon cannot be found in '" + path + "'");
        }
        return new ImageIcon(url);
    }

    /** A half-transparent copy of the icon. */
    public static Icon getTransparentIcon(Icon icon) {
        return new Icon() {
            @Override
            public void paintIcon(java.awt.Component c, java.awt.Graphics g, int x, int y) {
                java.awt.Graphics2D g2 = (java.awt.Graphics2D) g.create();
                g2.setComposite(java.awt.AlphaComposite.getInstance(java.awt.AlphaComposite.SRC_OVER, 0.5f));
                icon.paintIcon(c, g2, x, y);
                g2.dispose();
            }

            @Override
            public int getIconWidth() { return icon.getIconWidth(); }

            @Override
            public int getIconHeight() { return icon.getIconHeight(); }
        };
    }

    public static Icon getIcon(String path, Class<?> aClass) {
        URL url = aClass.getResource(path);
        return url != null ? new ImageIcon(url) : getIcon(path);
    }
}
