// Stands in for IntelliJ's com.intellij.util.ui.StatusText: the text a component paints while it is empty, with clickable fragments.
package com.intellij.util.ui;

import com.intellij.ui.SimpleTextAttributes;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.List;

public class StatusText {
    private final List<String> fragments = new ArrayList<>();
    private final List<ActionListener> listeners = new ArrayList<>();

    public StatusText setText(String text) {
        fragments.clear();
        listeners.clear();
        return appendText(text);
    }

    public StatusText appendText(String text) {
        return appendText(text, SimpleTextAttributes.REGULAR_ATTRIBUTES, null);
    }

    public StatusText appendText(String text, SimpleTextAttributes attributes) {
        return appendText(text, attributes, null);
    }

    public StatusText appendText(String text, SimpleTextAttributes attributes, ActionListener listener) {
        fragments.add(text);
        listeners.add(listener);
        return this;
    }

    public String getText() {
        return String.join("", fragments);
    }

    /**
     * Runs the listener of the fragment with this text, as a click on it would.
     */
    public boolean clickFragment(String text, Object source) {
        int index = fragments.indexOf(text);
        if (index < 0 || listeners.get(index) == null) {
            return false;
        }
        listeners.get(index).actionPerformed(new ActionEvent(source, ActionEvent.ACTION_PERFORMED, text));
        return true;
    }
}
