/*
 * Helpers for IntelliJ actions: creating data keys, looking up registered actions by ID and adding
 * them to action groups, popping up a balloon anchored under the component that triggered an
 * action, and running a callback whenever the look-and-feel changes.
 */
package com.zendeno.integrations.idea.actions

import com.intellij.ide.ui.LafManager
import com.intellij.ide.ui.LafManagerListener
import com.intellij.openapi.actionSystem.ActionManager
import com.intellij.openapi.actionSystem.AnAction
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.actionSystem.DataKey
import com.intellij.openapi.actionSystem.DefaultActionGroup
import com.intellij.openapi.actionSystem.PlatformDataKeys
import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.ui.popup.Balloon
import com.intellij.openapi.ui.popup.JBPopupFactory
import com.intellij.ui.awt.RelativePoint
import java.awt.Point
import javax.swing.JComponent
import javax.swing.SwingUtilities

fun <T> createDataKey(name: String): DataKey<T> = DataKey.create<T>(name)

/**
 * Fails fast with a RuntimeException naming the ID when no action is registered under it, rather
 * than returning null.
 */
fun getActionById(id: String): AnAction =
    ActionManager.getInstance().getAction(id)
        ?: throw RuntimeException("Action with ID $id is not registered")

/**
 * Resolves the ID through getActionById, so an unregistered ID throws here instead of adding
 * nothing.
 */
fun DefaultActionGroup.addAction(id: String) {
    addAction(getActionById(id))
}

/**
 * Hands the balloon to its content before showing it, so the content holds a reference to the
 * popup it lives in; with a null event, or no usable component, the balloon is created but never
 * shown.
 */
fun showBalloon(actionBalloonContent: ActionBalloonContent, event: AnActionEvent?) {
    JBPopupFactory.getInstance()
            .createDialogBalloonBuilder(actionBalloonContent, null).apply {
                setHideOnClickOutside(true)
                setCloseButtonEnabled(false)
                setAnimationCycle(0)
                setBlockClicksThroughBalloon(true)
            }
            .createBalloon().let { balloon ->
                actionBalloonContent.setBalloon(balloon)
                // Without a Swing source (no input event, or one from elsewhere) the event's context
                // component is the anchor; without either there is nothing to point at.
                val component = event?.inputEvent?.source as? JComponent
                        ?: event?.getData(PlatformDataKeys.CONTEXT_COMPONENT) as? JComponent ?: return@let
                val window = SwingUtilities.windowForComponent(component)
                // Anchors at the middle of the component's bottom edge, so a 100x20 button is
                // anchored at (50, 20) and the balloon opens below it.
                val point = RelativePoint(component, Point(component.width / 2, component.height))
                // Shifts the anchor right when it is too close to the window's left edge.
                if (window != null) {
                    val windowOrigin = RelativePoint(window, Point(0, 0))
                    // For example, an anchor 25 px right of the window origin is under the 40 px
                    // margin and is moved 40 px right.
                    if (point.screenPoint.x - windowOrigin.screenPoint.x < 40) {
                        point.point.x += 40
                    }
                }
                balloon.show(point, Balloon.Position.below)
            }
}

fun onLookAndFeelChanged(block: ()->Unit) {
    // The callback runs after every look-and-feel change for as long as this message bus
    // connection stays open.
    ApplicationManager.getApplication().messageBus.connect()
            .subscribe(LafManagerListener.TOPIC, object : LafManagerListener {
                override fun lookAndFeelChanged(source: LafManager) {
                    block()
                }
            })
}
