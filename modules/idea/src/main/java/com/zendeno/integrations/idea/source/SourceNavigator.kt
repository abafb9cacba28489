/*
 * Turns a navigation command into an editor jump inside an IDE project. The command path resolves
 * the session's project, calls bringToFront on it and builds a NavigationTarget holding the fully
 * qualified class name and an optional method key. A modal task then searches under a read action
 * and reports the result through a captured flag. The search tries a language-specific element
 * finder, then the method's lowest line from the class file, then the class itself, and finally
 * the enclosing target's line. The editor is opened later via invokeLater, so true means a place
 * was found, not that the editor has opened.
 */
package com.zendeno.integrations.idea.source

import com.intellij.execution.filters.OpenFileHyperlinkInfo
import com.intellij.notification.Notification
import com.intellij.notification.NotificationType
import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.progress.ProgressIndicator
import com.intellij.openapi.progress.*
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.Computable
import com.intellij.psi.NavigatablePsiElement
import com.intellij.psi.PsiClass
import com.zendeno.integrations.handlers.NavigationHandler
import com.zendeno.integrations.commands.NavigationCommand
import com.zendeno.integrations.idea.bringToFront
import com.zendeno.integrations.idea.SessionManager
import com.zendeno.integrations.idea.support.ClassFileLoader

object SourceNavigator : NavigationHandler {
    override fun navigateTo(command: NavigationCommand): Boolean {
        val sessionId = command.sessionId
        // The command counts as accepted when its session exists and the modal search, which
        // finishes before queue() returns, found a place to open.
        return SessionManager.getInstance().getSession(sessionId)?.let {
            val project = it.project
            bringToFront(project)

            // methodKey stays null when the command names no method; the signature inside it may
            // still be null.
            val methodKey = command.methodName?.let {
                MethodNameAndSignature(it, command.methodSignature)
            }
            val packageName = command.packageName
            // For package "a.b" and class "C" this gives "a.b.C"; an empty package gives just "C".
            val className = (if (packageName.isEmpty()) "" else "$packageName.") + command.className
            val navigationTarget = NavigationTarget(className, command.lambdaStart, command.lambdaContiguous, methodKey)
            navigateTo(navigationTarget, project)
        } ?: false
    }

    fun navigateTo(navigationTarget: NavigationTarget, project: Project): Boolean {
        // run() writes this captured var so the task can hand its result back to this caller.
        var found = false
        object : Task.Modal(project, "Locating source position", true) {
            override fun run(indicator: ProgressIndicator) {
                indicator.text = "Searching for class ${navigationTarget.className} ..."
                indicator.isIndeterminate = true

                // PSI lookups need read access, and the Computable carries the Boolean out of the
                // read action.
                found = ApplicationManager.getApplication().runReadAction(Computable {
                    locateSource(navigationTarget, indicator, project)
                })
                if (!found) {
                    val notification = Notification(
                        "ZendeNo source navigation",
                        "Could not locate source position",
                        "The class ${navigationTarget.className} could not be found",
                        NotificationType.WARNING
                    )
                    notification.notify(project)
                }
            }
        }.queue()
        return found
    }

    private fun locateSource(navigationTarget: NavigationTarget, indicator: ProgressIndicator, project: Project): Boolean {
        val enclosingTarget = findEnclosingTarget(navigationTarget, project)
        // The enclosing target's class, when one is found, is what picks the element finder below.
        val psiClass = findPsiClass(enclosingTarget ?: navigationTarget, project)
        if (indicator.isCanceled) {
            return false
        }

        // The language of the resolved class decides how elements inside it are looked up
        val elementFinder = when (psiClass?.language?.id) {
            "JAVA" -> PsiNavigationResolver
            "kotlin" -> DefaultElementFinder
            else -> null
        }

        // Unlike psiClass above, this tries the exact target first and uses the enclosing class
        // only as a fallback.
        val target = findClass(navigationTarget, enclosingTarget, project)
        if (indicator.isCanceled) {
            return false
        }

        if (target != null) {
            val navigationElement = elementFinder?.findNavigationElement(target, navigationTarget, indicator)
            if (indicator.isCanceled) {
                return false
            }

            // Try the exact element first, then the method's line from the class file, then the class itself
            if (navigateElement(navigationElement)) {
                return true
            }
            if (navigateToLine(target, findLine(navigationTarget, project))) {
                return true
            }
            if (navigateElement(target)) {
                return true
            }
        }
        // Reached when no class was found or all three attempts failed; returns false unless both
        // the class and the enclosing line are known.
        return navigateToLine(psiClass, enclosingTarget?.lineNumber)
    }

    private fun findClass(navigationTarget: NavigationTarget, enclosingTarget: NavigationTarget?, project: Project): PsiClass? {
        val psiClass = findPsiClass(navigationTarget, project)
        if (psiClass == null) {
            enclosingTarget?.let {
                return findPsiClass(it, project)
            }
        }
        return psiClass
    }

    private fun navigateElement(navigationElement: NavigatablePsiElement?): Boolean {
        // The == true test also turns a null element into false.
        if (navigationElement?.canNavigate() == true) {
            // Opening waits for the UI thread via invokeLater, so the caller gets true as soon as
            // the jump is scheduled.
            ApplicationManager.getApplication().invokeLater {
                navigationElement.navigate(true)
            }
            return true
        }
        return false
    }

    private fun navigateToLine(psiClass: PsiClass?, lineNumber: Int?): Boolean {
        if (psiClass != null && lineNumber != null) {
            ApplicationManager.getApplication().invokeLater {
                val project = psiClass.project
                OpenFileHyperlinkInfo(project, psiClass.containingFile.virtualFile, lineNumber - 1).navigate(project)
            }
            return true
        }
        return false
    }

    private fun findLine(navigationTarget: NavigationTarget, project: Project): Int? {
        val classFile = ClassFileLoader.findClassFile(navigationTarget.className, project)
        val methodSignature = navigationTarget.methodSignature
        // Without a signature no line lookup happens, even when a method name is known.
        if (methodSignature != null && classFile != null) {
            // Prefix matching lets a signature such as "(I)" match the descriptor "(I)V"; among
            // overloads only the first match is used.
            return ClassFileLoader.getMinLineNumber(classFile.methods.find {
                it.name == navigationTarget.methodName && it.descriptor.startsWith(methodSignature)
            })
        }
        return null
    }
}
