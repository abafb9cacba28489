// Stands in for IntelliJ's com.intellij.openapi.editor.ex.util.EditorUtil.
package com.intellij.openapi.editor.ex.util;

import java.awt.Font;

public final class EditorUtil {
    private EditorUtil() {
    }

    /**
     * Fixed monospaced font, not the scheme's.
     */
    public static Font getEditorFont() {
        return new Font(Font.MONOSPACED, Font.PLAIN, 12);
    }
}
