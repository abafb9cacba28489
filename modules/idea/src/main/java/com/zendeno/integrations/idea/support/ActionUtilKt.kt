package com.zendeno.integrations.idea.support

import com.intellij.openapi.actionSystem.ActionManager
import com.intellij.openapi.actionSystem.AnAction
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.actionSystem.DataKey
import com.intellij.openapi.actionSystem.DefaultActionGroup
import com.intellij.openapi.actionSystem.PlatformDataKeys
import com.intellij.openapi.ui.popup.Balloon
import com.intellij.openapi.ui.popup.JBPopupFactory
import com.intellij.ui.awt.RelativePoint
import java.awt.Point
import javax.swing.JComponent
import javax.swing.SwingUtilities

/**
 * Fails with an exception instead of returning null if no key is created.
 */
internal fun <T : Any> createDataKey(name: String): DataKey<T> = DataKey.create<T>(name)!!

internal fun getActionById(id: String): AnAction {
    // An unregistered ID throws instead of returning null.
    return ActionManager.getInstance().getAction(id) ?: throw RuntimeException("Action with ID $id is not registered")
}

internal fun DefaultActionGroup.addActionById(id: String) {
    addAction(getActionById(id))
}

internal fun showBalloon(actionBalloonContent: BasePanel, event: AnActionEvent?) {
    val builder = JBPopupFactory.getInstance().createDialogBalloonBuilder(actionBalloonContent, null)
    builder.setHideOnClickOutside(true)
    builder.setCloseButtonEnabled(false)
    // A zero cycle shows the balloon without animation.
    builder.setAnimationCycle(0)
    builder.setBlockClicksThroughBalloon(true)

    val balloon = builder.createBalloon()
    actionBalloonContent.balloon = balloon

    // Without a Swing source (no input event, or one from elsewhere) the event's context component
    // is the anchor; without either there is nothing to point at. The balloon hangs below the
    // anchor's horizontal center.
    val component = event?.inputEvent?.source as? JComponent
        ?: event?.getData(PlatformDataKeys.CONTEXT_COMPONENT) as? JComponent ?: return
    val window = SwingUtilities.windowForComponent(component)
    val relativePoint = RelativePoint(component, Point(component.width / 2, component.height))

    // The 40 pixel shift applies only when the component is inside a window.
    window?.let {
        val windowRelativePoint = RelativePoint(it, Point(0, 0))

        // Keep the balloon away from the left edge of the window
        if (relativePoint.screenPoint.getX() - windowRelativePoint.screenPoint.getX() < 40) {
            relativePoint.point.x += 40
        }
    }

    balloon.show(relativePoint, Balloon.Position.below)
}
