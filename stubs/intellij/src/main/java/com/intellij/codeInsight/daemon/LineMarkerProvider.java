// Stands in for IntelliJ's com.intellij.codeInsight.daemon.LineMarkerProvider.
package com.intellij.codeInsight.daemon;

import com.intellij.psi.PsiElement;

public interface LineMarkerProvider {
    LineMarkerInfo<?> getLineMarkerInfo(PsiElement element);
}
