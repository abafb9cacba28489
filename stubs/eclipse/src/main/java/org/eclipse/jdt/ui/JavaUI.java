// Stands in for JDT UI's JavaUI, opening a Java element in the editor: prints the file and line the editor would show.
package org.eclipse.jdt.ui;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import org.eclipse.jdt.core.IJavaElement;
import org.eclipse.jdt.core.ISourceRange;
import org.eclipse.jdt.core.ISourceReference;
import org.eclipse.jdt.core.JavaModelException;
import org.eclipse.ui.IEditorPart;

public final class JavaUI {
    private JavaUI() {
    }

    /**
     * The file is the element's path; the line is the one its name range starts on. No editor part is made
     * without a window system: the result is null.
     */
    public static IEditorPart openInEditor(IJavaElement element) throws JavaModelException {
        Path file = element.getPath().toFile().toPath();
        ISourceRange range = element instanceof ISourceReference ? ((ISourceReference) element).getNameRange() : null;
        int line = 1;
        if (range != null && range.getOffset() >= 0) {
            try {
                String text = Files.readString(file);
                line = (int) text.substring(0, range.getOffset()).chars().filter(c -> c == '\n').count() + 1;
            } catch (IOException e) {
                line = 0;
            }
        }
        System.out.println("[editor] " + file + (line > 0 ? ":" + line : "") + " " + element);
        return null;
    }

    public static void revealInEditor(IEditorPart part, IJavaElement element) {
    }
}
