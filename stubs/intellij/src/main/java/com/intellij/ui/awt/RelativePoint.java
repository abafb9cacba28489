// Stands in for IntelliJ's com.intellij.ui.awt.RelativePoint: a point relative to a component.
package com.intellij.ui.awt;

import java.awt.Component;
import java.awt.Point;
import java.awt.event.MouseEvent;
import javax.swing.SwingUtilities;

public class RelativePoint {
    private final Component component;
    private final Point point;

    public RelativePoint(Component component, Point point) {
        this.component = component;
        this.point = point;
    }

    public RelativePoint(MouseEvent event) {
        this(event.getComponent(), event.getPoint());
    }

    public Component getComponent() {
        return component;
    }

    public Point getPoint() {
        return point;
    }

    public Point getScreenPoint() {
        Point screen = new Point(point);
        if (component != null && component.isShowing()) {
            SwingUtilities.convertPointToScreen(screen, component);
        }
        return screen;
    }

    @Override
    public String toString() {
        return point.x + "," + point.y + (component != null ? " on " + component.getClass().getSimpleName() : "");
    }
}
