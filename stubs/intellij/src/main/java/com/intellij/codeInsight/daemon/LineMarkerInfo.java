// Stands in for IntelliJ's com.intellij.codeInsight.daemon.LineMarkerInfo: a gutter icon over a range of a PSI element.
package com.intellij.codeInsight.daemon;

import com.intellij.openapi.editor.markup.GutterIconRenderer;
import com.intellij.openapi.util.TextRange;
import com.intellij.psi.PsiElement;
import com.intellij.util.Function;
import javax.swing.Icon;

public class LineMarkerInfo<T extends PsiElement> {
    public final int startOffset;
    public final int endOffset;
    private final T element;
    private final Icon icon;
    private final Function<? super T, String> tooltipProvider;
    private final GutterIconNavigationHandler<T> navigationHandler;

    /**
     * alignment is dropped in this stub, where IntelliJ keeps it for the gutter icon's renderer.
     */
    public LineMarkerInfo(T element, TextRange range, Icon icon, Function<? super T, String> tooltipProvider,
                          GutterIconNavigationHandler<T> navHandler, GutterIconRenderer.Alignment alignment) {
        this.element = element;
        this.startOffset = range.getStartOffset();
        this.endOffset = range.getEndOffset();
        this.icon = icon;
        this.tooltipProvider = tooltipProvider;
        this.navigationHandler = navHandler;
    }

    public T getElement() {
        return element;
    }

    public Icon getIcon() {
        return icon;
    }

    public String getLineMarkerTooltip() {
        return tooltipProvider == null ? null : tooltipProvider.fun(element);
    }

    public GutterIconNavigationHandler<T> getNavigationHandler() {
        return navigationHandler;
    }
}
