/*
 * Turns navigation commands and targets into editor navigation. A modal, cancellable task runs the
 * lookup inside a read action. tryLocate resolves the class and picks a locator by language. It
 * then tries the method element, then a method line read from the class file, then the class
 * itself, and finally the enclosing target's line. Editor moves are posted to the UI thread with
 * invokeLater, and a warning notification appears when nothing was scheduled.
 */
package com.zendeno.integrations.idea.source

import com.intellij.execution.filters.OpenFileHyperlinkInfo
import com.intellij.notification.Notification
import com.intellij.notification.NotificationType
import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.application.ModalityState
import com.intellij.openapi.progress.ProgressIndicator
import com.intellij.openapi.progress.Task
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.Computable
import com.intellij.psi.NavigatablePsiElement
import com.intellij.psi.PsiClass
import com.zendeno.integrations.commands.NavigationCommand
import com.zendeno.integrations.idea.SessionManager
import com.zendeno.integrations.idea.ToolWindowUtils
import com.zendeno.integrations.idea.actions.ClassFileLoader
import org.gjt.jclasslib.structures.MethodInfo

object SourceNavigator {
	fun navigateFromCommand(command: NavigationCommand): Boolean {
		val sessionId = command.sessionId
		// Gives false when the session id is unknown; the `return true` inside the lambda returns
		// from the whole function.
		return SessionManager.getInstance().getSession(sessionId)?.let { session ->
			val project = session.project
			ToolWindowUtils.showToolWindow(project)
			val methodNameAndSignature = command.methodName?.let {
				MethodNameAndSignature(it, command.methodSignature)
			}
			// For example, package "a.b" with class "C" gives "a.b.C", and an empty package gives
			// just "C".
			val className = (if (command.packageName.isEmpty()) "" else command.packageName + '.') + command.className
			navigateTo(
				NavigationTarget(className, command.lambdaStart, command.lambdaContiguous, methodNameAndSignature),
				project
			)
			return true
		} ?: false
	}

	fun navigateTo(navigationTarget: NavigationTarget, project: Project) {
		// The same project is used as the task's owner and for the lookups.
		val task = SourceSearchTask(navigationTarget, project, project, "Locating source position", true)
		task.queue()
	}

	private fun tryLocate(
		navigationTarget: NavigationTarget,
		indicator: ProgressIndicator,
		project: Project
	): Boolean {
		// When an enclosing target resolves, it supplies the class used for the language choice
		// and the last-resort line.
		val enclosingTarget = resolveEnclosingTarget(navigationTarget, project)
		val target = enclosingTarget ?: navigationTarget
		val psiClass = findClassForTarget(target, project)

		if (indicator.isCanceled) {
			return false
		}

		// Any other language gets no locator, so only the line and class fallbacks can succeed.
		val locator: SourceLocator? = when (psiClass?.language?.id) {
			"JAVA" -> NavigatableElementFinder.instance
			"kotlin" -> KotlinSourceLocator
			else -> null
		}

		// This prefers the original target's class and falls back to the enclosing target's class.
		val targetClass = findPsiClass(navigationTarget, enclosingTarget, project)
		if (indicator.isCanceled) {
			return false
		}
		if (targetClass != null) {
			val element = locator?.locate(targetClass, navigationTarget, indicator)
			if (indicator.isCanceled) {
				return false
			}
			// Short-circuit order means only the first strategy that succeeds schedules a
			// navigation.
			if (navigateElement(element) ||
				navigateToLine(targetClass, findMethodLine(navigationTarget, project)) ||
				navigateElement(targetClass)
			) {
				return true
			}
		}
		// This is reached even when no target class was found, using the enclosing target's
		// recorded line.
		return navigateToLine(psiClass, enclosingTarget?.lineNumber)
	}

	private fun findPsiClass(navigationTarget: NavigationTarget, enclosingTarget: NavigationTarget?, project: Project) =
		findClassForTarget(navigationTarget, project) ?: enclosingTarget?.let { findClassForTarget(it, project) }

	private fun navigateElement(element: NavigatablePsiElement?): Boolean {
		if (element?.canNavigate() == true) {
			ApplicationManager.getApplication().invokeLater(NavigateRunnable(element), ModalityState.NON_MODAL)
			return true
		}
		return false
	}

	private fun navigateToLine(psiClass: PsiClass?, lineNumber: Int?): Boolean {
		if (psiClass != null && lineNumber != null) {
			ApplicationManager.getApplication().invokeLater(OpenLineRunnable(psiClass, lineNumber), ModalityState.NON_MODAL)
			return true
		}
		return false
	}

	/**
	 * Scans the compiled class's methods for the first one with the same name whose descriptor
	 * starts with the target signature.
	 */
	private fun findMethodLine(navigationTarget: NavigationTarget, project: Project): Int? {
		val file = ClassFileLoader.load(navigationTarget.className, project)
		val methodSignature = navigationTarget.methodSignature
		if (methodSignature != null && file != null) {
			var methodInfo: MethodInfo? = null
			for (method in file.methods) {
				if (method.name == navigationTarget.methodName && method.descriptor.startsWith(methodSignature)) {
					methodInfo = method
					break
				}
			}
			return ClassFileLoader.lineNumber(methodInfo)
		}

		return null
	}

	private class OpenLineRunnable(private val psiClass: PsiClass, private val lineNumber: Int) : Runnable {
		override fun run() {
			val project = psiClass.project
			val containingFile = psiClass.containingFile
			// Line numbers here are 1-based, while OpenFileHyperlinkInfo takes a 0-based line,
			// hence the minus one.
			val fileHyperlinkInfo = OpenFileHyperlinkInfo(project, containingFile.virtualFile, lineNumber - 1)
			fileHyperlinkInfo.navigate(project)
		}
	}

	private class NavigateRunnable(private val element: NavigatablePsiElement) : Runnable {
		override fun run() {
			element.navigate(true)
		}
	}

	private class SourceSearchTask(
		private val navigationTarget: NavigationTarget,
		private val project: Project,
		taskProject: Project,
		title: String,
		canBeCancelled: Boolean
	) : Task.Modal(taskProject, title, canBeCancelled) {
		override fun run(indicator: ProgressIndicator) {
			indicator.text = "Searching for class ${navigationTarget.className} ..."
			indicator.isIndeterminate = true
			// Reading PSI from this background task requires a read action.
			val success = ApplicationManager.getApplication().runReadAction(Computable {
				tryLocate(navigationTarget, indicator, project)
			})
			// A cancelled search also returns false, so it shows this warning too.
			if (!success) {
				val notification = Notification(
					"ZendeNo source navigation",
					"Could not locate source position",
					"The class ${navigationTarget.className} could not be found",
					NotificationType.WARNING
				)
				notification.notify(project)
			}
		}
	}
}
