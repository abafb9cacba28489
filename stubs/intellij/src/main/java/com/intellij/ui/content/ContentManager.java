// Stands in for IntelliJ's com.intellij.ui.content.ContentManager.
package com.intellij.ui.content;

import com.intellij.openapi.util.Disposer;
import java.util.ArrayList;
import java.util.List;

/** Holds the tabs of a tool window and which one is selected. */
public class ContentManager {
    private final ContentFactory factory = new ContentFactory();
    private final List<Content> contents = new ArrayList<>();
    private Content selected;

    public ContentFactory getFactory() {
        return factory;
    }

    public Content[] getContents() {
        return contents.toArray(new Content[0]);
    }

    public int getContentCount() {
        return contents.size();
    }

    public void addContent(Content content) {
        content.manager = this;
        contents.add(content);
        if (selected == null) {
            selected = content;
        }
    }

    public boolean removeContent(Content content, boolean dispose) {
        if (!contents.remove(content)) {
            return false;
        }
        if (selected == content) {
            selected = contents.isEmpty() ? null : contents.get(contents.size() - 1);
        }
        if (dispose) {
            Disposer.dispose(content);
        }
        return true;
    }

    /**
     * requestFocus is ignored, so this only changes the selection; IntelliJ also moves focus to
     * the content when it is true.
     */
    public void setSelectedContent(Content content, boolean requestFocus) {
        if (contents.contains(content)) {
            selected = content;
        }
    }

    public void setSelectedContent(Content content) {
        setSelectedContent(content, false);
    }

    public Content getSelectedContent() {
        return selected;
    }

    public Content findContent(String displayName) {
        for (Content content : contents) {
            if (displayName.equals(content.getDisplayName())) {
                return content;
            }
        }
        return null;
    }
}
