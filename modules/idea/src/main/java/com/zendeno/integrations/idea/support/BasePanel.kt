package com.zendeno.integrations.idea.support

import com.intellij.openapi.ui.popup.Balloon
import javax.swing.JPanel

/**
 * Content of an action's balloon; the balloon is set when it is shown.
 */
abstract class BasePanel : JPanel() {
    var balloon: Balloon? = null
}
