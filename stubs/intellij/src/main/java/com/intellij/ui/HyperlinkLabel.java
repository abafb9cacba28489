// Stands in for IntelliJ's com.intellij.ui.HyperlinkLabel: a label with one link in its text; a click on it notifies the listeners.
package com.intellij.ui;

import java.awt.Cursor;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.List;
import javax.swing.JLabel;
import javax.swing.event.HyperlinkEvent;
import javax.swing.event.HyperlinkListener;

public class HyperlinkLabel extends JLabel {
    private final List<HyperlinkListener> listeners = new ArrayList<>();

    public HyperlinkLabel() {
        setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
        addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent e) {
                // Any click on the label fires, not only one on the link text as in IntelliJ.
                doClick();
            }
        });
    }

    public void setHyperlinkText(String beforeLinkText, String linkText, String afterLinkText) {
        setText("<html>" + beforeLinkText + "<a href=\"\">" + linkText + "</a>" + afterLinkText + "</html>");
    }

    public void addHyperlinkListener(HyperlinkListener listener) {
        listeners.add(listener);
    }

    public void doClick() {
        HyperlinkEvent event = new HyperlinkEvent(this, HyperlinkEvent.EventType.ACTIVATED, null);
        for (HyperlinkListener listener : listeners) {
            listener.hyperlinkUpdate(event);
        }
    }
}
