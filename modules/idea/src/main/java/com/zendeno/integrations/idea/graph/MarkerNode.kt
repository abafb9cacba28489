package com.zendeno.integrations.idea.graph

import com.intellij.codeInsight.daemon.GutterIconNavigationHandler
import com.intellij.codeInsight.daemon.LineMarkerInfo
import com.intellij.openapi.editor.markup.GutterIconRenderer
import com.intellij.psi.PsiElement
import com.intellij.util.Function
import javax.swing.Icon

/**
 * A gutter marker over the whole element.
 */
open class MarkerNode(
    element: PsiElement,
    icon: Icon,
    tooltipProvider: Function<in PsiElement, String>,
    navigationHandler: GutterIconNavigationHandler<PsiElement>
) : LineMarkerInfo<PsiElement>(element, element.textRange, icon, tooltipProvider, navigationHandler, GutterIconRenderer.Alignment.LEFT)
