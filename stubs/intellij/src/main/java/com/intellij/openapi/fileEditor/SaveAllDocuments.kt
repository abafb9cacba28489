// Stands in for IntelliJ's FileDocumentManager.saveAllDocuments(), which kotlin-compiler's FileDocumentManager lacks: saves every unsaved document of the files open in the open projects.
@file:JvmName("SaveAllDocuments")

package com.intellij.openapi.fileEditor

import com.intellij.openapi.project.ProjectManager

fun FileDocumentManager.saveAllDocuments() {
    for (project in ProjectManager.getInstance().openProjects) {
        for (file in FileEditorManager.getInstance(project).openFiles) {
            val document = getCachedDocument(file) ?: continue
            if (isDocumentUnsaved(document)) saveDocument(document)
        }
    }
}
