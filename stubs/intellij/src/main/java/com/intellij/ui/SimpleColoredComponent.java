// Stands in for IntelliJ's com.intellij.ui.SimpleColoredComponent: a label made of text fragments with their own attributes.
package com.intellij.ui;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.util.ArrayList;
import java.util.List;
import javax.swing.JComponent;

public class SimpleColoredComponent extends JComponent {
    private final List<String> fragments = new ArrayList<>();
    private final List<SimpleTextAttributes> attributes = new ArrayList<>();

    public SimpleColoredComponent() {
        setOpaque(true);
    }

    public void append(String fragment, SimpleTextAttributes attributes) {
        fragments.add(fragment);
        this.attributes.add(attributes);
        revalidate();
        repaint();
    }

    public void clear() {
        fragments.clear();
        attributes.clear();
        revalidate();
        repaint();
    }

    @Override
    public String toString() {
        return String.join("", fragments);
    }

    @Override
    public Dimension getPreferredSize() {
        FontMetrics metrics = getFontMetrics(getFont());
        int width = 4;
        for (int i = 0; i < fragments.size(); i++) {
            width += getFontMetrics(getFont().deriveFont(attributes.get(i).getFontStyle())).stringWidth(fragments.get(i));
        }
        return new Dimension(width, metrics.getHeight() + 2);
    }

    protected void paintBackground(Graphics2D g, int x, int width, int height) {
        g.setColor(getBackground());
        g.fillRect(x, 0, width, height);
    }

    @Override
    protected void paintComponent(Graphics g) {
        Graphics2D g2 = (Graphics2D) g;
        if (isOpaque()) {
            paintBackground(g2, 0, getWidth(), getHeight());
        }
        int x = 2;
        int y = g.getFontMetrics(getFont()).getAscent() + 1;
        for (int i = 0; i < fragments.size(); i++) {
            SimpleTextAttributes attrs = attributes.get(i);
            g.setFont(getFont().deriveFont(attrs.getFontStyle()));
            Color color = attrs.getFgColor();
            g.setColor(color != null ? color : getForeground());
            // Only bold and italic reach the font, so underlined fragments such as links draw
            // without the underline IntelliJ paints.
            g.drawString(fragments.get(i), x, y);
            x += g.getFontMetrics().stringWidth(fragments.get(i));
        }
    }
}
