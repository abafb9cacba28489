// Stands in for IntelliJ's com.intellij.openapi.fileTypes.UserBinaryFileType.
package com.intellij.openapi.fileTypes;

import javax.swing.Icon;

public class UserBinaryFileType implements FileType {
    private String name;
    private String description;
    private Icon icon;

    public String getName() { return name; }
    public void setName(String name) { this.name = name; }
    public String getDescription() { return description; }
    public void setDescription(String description) { this.description = description; }
    public Icon getIcon() { return icon; }
    public void setIcon(Icon icon) { this.icon = icon; }

    public String getDefaultExtension() {
        return "";
    }

    public boolean isBinary() {
        return true;
    }
}
