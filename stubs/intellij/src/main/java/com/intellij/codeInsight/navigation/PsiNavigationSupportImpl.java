// Stands in for IntelliJ's com.intellij.codeInsight.navigation.PsiNavigationSupportImpl.
package com.intellij.codeInsight.navigation;

import com.intellij.ide.util.PsiNavigationSupport;
import com.intellij.openapi.fileEditor.OpenFileDescriptor;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.pom.Navigatable;
import com.intellij.psi.PsiDirectory;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;

/** What PSI elements navigate with: a descriptor at the offset of the element's navigation element in its file. */
public class PsiNavigationSupportImpl extends PsiNavigationSupport {
    @Override
    public Navigatable getDescriptor(PsiElement element) {
        PsiElement navigationElement = element.getNavigationElement();
        PsiFile file = navigationElement == null ? null : navigationElement.getContainingFile();
        VirtualFile virtualFile = file == null ? null : file.getVirtualFile();
        return virtualFile == null ? null : new OpenFileDescriptor(element.getProject(), virtualFile, navigationElement.getTextOffset());
    }

    @Override
    public Navigatable createNavigatable(Project project, VirtualFile file, int offset) {
        return new OpenFileDescriptor(project, file, offset);
    }

    @Override
    public boolean canNavigate(PsiElement element) {
        Navigatable descriptor = getDescriptor(element);
        return descriptor != null && descriptor.canNavigate();
    }

    @Override
    public void navigateToDirectory(PsiDirectory directory, boolean requestFocus) {
        // Throws in this stub, where IntelliJ shows the directory in the project view.
        throw new UnsupportedOperationException("directories are not opened");
    }
}
