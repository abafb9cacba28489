/*
 * Turns a navigation command into an editor jump to a source element, line or class.
 * `navigateToCommand` finds the session and activates its project. `navigateTo` queues a
 * cancellable background task that runs `resolveAndNavigate` under a read action.
 * `resolveAndNavigate` resolves classes through `ClassTargetResolver` and picks a
 * language-specific `SourceResolver`. It then tries the element, the line and the class in turn,
 * and each actual jump is posted to the UI thread with `invokeLater`.
 */
package com.zendeno.integrations.idea.source

import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.fileEditor.OpenFileDescriptor
import com.intellij.openapi.progress.ProgressIndicator
import com.intellij.openapi.progress.Task
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.Computable
import com.intellij.psi.NavigatablePsiElement
import com.intellij.psi.PsiClass
import com.zendeno.integrations.commands.NavigationCommand
import com.zendeno.integrations.idea.ContentKeys
import com.zendeno.integrations.idea.SessionManager
import com.zendeno.integrations.idea.util.findClassFile
import com.zendeno.integrations.idea.util.getMinLineNumber
import org.gjt.jclasslib.structures.ClassFile

object SourceNavigator {

    /**
     * Returns false only when the session id is unknown; true means the lookup task was queued,
     * not that navigation succeeded.
     */
    fun navigateToCommand(command: NavigationCommand): Boolean {
        val session =
            SessionManager.getInstance().getSession(command.sessionId)
                ?: return false
        val project = session.project

        ContentKeys.activateProject(project)

        val methodRef = command.methodName?.let {
            // A method reference is built only when the command carries a method name; the line
            // number stays null.
            MethodRef(it, command.methodSignature)
        }
        navigateTo(
            NavigationTarget(
                "${if (command.packageName.isEmpty()) "" else "${command.packageName}."}${command.className}",
                command.lambdaStart,
                command.lambdaContiguous,
                methodRef
            ),
            project
        )
        return true
    }

    fun navigateTo(navigationTarget: NavigationTarget, project: Project) {
        // The task can be cancelled; resolveAndNavigate checks the indicator between steps and
        // returns without navigating once cancelled. PSI lookups must run under a read action.
        object : Task.Backgroundable(project, "Locating source position", true) {
            override fun run(indicator: ProgressIndicator) {
                // The Boolean returned by `resolveAndNavigate` is discarded here.
                ApplicationManager.getApplication().runReadAction(Computable {
                    resolveAndNavigate(navigationTarget, indicator, project)
                })
            }
        }.queue()
    }

    private fun resolveAndNavigate(
        navigationTarget: NavigationTarget,
        indicator: ProgressIndicator,
        project: Project
    ): Boolean {
        // `resolveEnclosingTarget` may return null, in which case the original target is resolved
        // directly.
        val expandedTarget = ClassTargetResolver.resolveEnclosingTarget(navigationTarget, project)
        val resolveTarget = expandedTarget ?: navigationTarget

        val containingClass: PsiClass? = ClassTargetResolver.resolveClass(resolveTarget, project)
        if (indicator.isCanceled()) {
            return false
        }
        // A null class gives a null language id and so no resolver; only "kotlin" and "JAVA" ids
        // get one, leaving other languages to line or class navigation.
        val targetResolver: SourceResolver? = containingClass?.language?.id.let {
            when (it) {
                "kotlin" -> KotlinTargetResolver
                "JAVA" -> JavaTargetResolver
                else -> null
            }
        }
        // The class of the original target is preferred, and the expanded target's class is the
        // fallback.
        val expandedClass: PsiClass? =
            findTargetClass(navigationTarget, expandedTarget, project)

        if (indicator.isCanceled()) {
            return false
        }
        // With no class found at all, only the final line fallback below can still navigate.
        if (expandedClass != null) {
            val navigatableElement: NavigatablePsiElement? =
                targetResolver?.findElement(expandedClass, navigationTarget, indicator)
            if (indicator.isCanceled()) {
                return false
            }
            // Order of attempted navigation: element -> line -> class. Only if the class can only be
            // resolved navigation to the class will happen, otherwise no navigation happens.
            if (navigateElement(navigatableElement) ||
                navigateToLine(expandedClass, findLineNumber(navigationTarget, project)) ||
                navigateElement(expandedClass)
            ) {
                return true
            }
        }
        // Last attempt as a fallback, when a target was expanded but no method and line was found.
        return navigateToLine(containingClass, expandedTarget?.lineNumber)
    }

    /**
     * Resolves the original target first and uses the expanded target only when that fails and an
     * expansion exists.
     */
    private fun findTargetClass(
        navigationTarget: NavigationTarget,
        expandedTarget: NavigationTarget?,
        project: Project
    ): PsiClass? {
        val cls = ClassTargetResolver.resolveClass(navigationTarget, project)
        if (cls != null) return cls
        return if (expandedTarget != null) {
            ClassTargetResolver.resolveClass(expandedTarget, project)
        } else null
    }

    private fun navigateElement(element: NavigatablePsiElement?): Boolean {
        if (element != null && element.canNavigate()) {
            // Navigation is deferred to the UI thread, so true means the element could navigate
            // and a jump was scheduled, not that it has finished.
            ApplicationManager.getApplication().invokeLater { element.navigate(true) }
            return true
        }
        return false
    }

    private fun navigateToLine(cls: PsiClass?, lineNumber: Int?): Boolean {
        if (cls == null || lineNumber == null) {
            return false
        }
        ApplicationManager.getApplication().invokeLater {
            // `OpenFileDescriptor` takes a zero-based line, so the one-based line number is
            // reduced by one; the column is always 0.
            OpenFileDescriptor(cls.project, cls.containingFile.virtualFile, lineNumber - 1, 0).navigate(true)
        }
        return true
    }

    /**
     * Reads the compiled class for the target and takes the minimal line of the first method whose
     * name matches and whose descriptor starts with the requested signature; `startsWith` lets a
     * signature without its return type still match.
     */
    private fun findLineNumber(navigationTarget: NavigationTarget, project: Project): Int? {
        val classFile: ClassFile? =
            findClassFile(navigationTarget.className, project)
        val signature = navigationTarget.methodSignature
        return if (signature == null || classFile == null) {
            null
        } else getMinLineNumber(classFile.methods.find {
            it.name == navigationTarget.methodName &&
                    it.descriptor.startsWith(signature)
        })
    }

}
