// Stands in for IntelliJ's com.intellij.codeInsight.daemon.impl.DaemonCodeAnalyzerImpl: the line marker pass over a file's PSI.
package com.intellij.codeInsight.daemon.impl;

import com.intellij.codeInsight.daemon.DaemonCodeAnalyzer;
import com.intellij.codeInsight.daemon.LineMarkerInfo;
import com.intellij.codeInsight.daemon.LineMarkerProvider;
import com.intellij.codeInsight.daemon.LineMarkerProviders;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.editor.Document;
import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiDocumentManager;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiRecursiveElementWalkingVisitor;
import com.intellij.psi.PsiElement;
import java.util.ArrayList;
import java.util.List;

public class DaemonCodeAnalyzerImpl extends DaemonCodeAnalyzer {
    private final Project project;

    public DaemonCodeAnalyzerImpl(Project project) {
        this.project = project;
    }

    /**
     * The pass runs again on the next request for markers; listeners hear that it finished.
     */
    @Override
    public void restart() {
        // Nothing is recomputed here, where IntelliJ reruns the highlighting passes of open files;
        // only daemonFinished is published later.
        ApplicationManager.getApplication().invokeLater(() -> {
            if (!project.isDisposed()) {
                project.getMessageBus().syncPublisher(DAEMON_EVENT_TOPIC).daemonFinished();
            }
        });
    }

    /**
     * Asks every provider registered for the file's language about every element of the file.
     */
    public static List<LineMarkerInfo<?>> getLineMarkers(Document document, Project project) {
        // Markers are computed afresh on each call, where IntelliJ returns the ones its last pass
        // stored in the document's markup.
        PsiFile file = PsiDocumentManager.getInstance(project).getPsiFile(document);
        List<LineMarkerInfo<?>> markers = new ArrayList<>();
        if (file == null) {
            return markers;
        }
        List<LineMarkerProvider> providers = LineMarkerProviders.getInstance().allForLanguageOrAny(file.getLanguage());
        ApplicationManager.getApplication().runReadAction(() -> file.accept(new PsiRecursiveElementWalkingVisitor() {
            @Override
            public void visitElement(PsiElement element) {
                for (LineMarkerProvider provider : providers) {
                    LineMarkerInfo<?> info = provider.getLineMarkerInfo(element);
                    if (info != null) {
                        markers.add(info);
                    }
                }
                super.visitElement(element);
            }
        }));
        return markers;
    }
}
