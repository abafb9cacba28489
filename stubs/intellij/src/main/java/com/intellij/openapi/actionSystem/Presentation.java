// Stands in for IntelliJ's com.intellij.openapi.actionSystem.Presentation.
package com.intellij.openapi.actionSystem;

import java.util.HashMap;
import java.util.Map;
import javax.swing.Icon;

public final class Presentation implements Cloneable {
    private String text;
    private String description;
    private Icon icon;
    private boolean enabled = true;
    private boolean visible = true;
    private Map<String, Object> properties = new HashMap<>();

    public Presentation() {
    }

    public Presentation(String text) {
        this.text = text;
    }

    public String getText() { return text; }
    /**
     * Setters notify no one here, unlike IntelliJ, whose presentation fires property-change events
     * to its listeners.
     */
    public void setText(String text) { this.text = text; }
    public String getDescription() { return description; }
    public void setDescription(String description) { this.description = description; }
    public Icon getIcon() { return icon; }
    public void setIcon(Icon icon) { this.icon = icon; }
    public boolean isEnabled() { return enabled; }
    public void setEnabled(boolean enabled) { this.enabled = enabled; }
    public boolean isVisible() { return visible; }
    public void setVisible(boolean visible) { this.visible = visible; }

    public void setEnabledAndVisible(boolean value) {
        enabled = value;
        visible = value;
    }

    public Object getClientProperty(String key) { return properties.get(key); }
    public void putClientProperty(String key, Object value) { properties.put(key, value); }

    @Override
    public Presentation clone() {
        try {
            Presentation copy = (Presentation) super.clone();
            copy.properties = new HashMap<>(properties);
            return copy;
        } catch (CloneNotSupportedException e) {
            throw new IllegalStateException(e);
        }
    }
}
