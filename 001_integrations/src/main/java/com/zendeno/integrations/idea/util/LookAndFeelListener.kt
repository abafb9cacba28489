/*
 * On each look-and-feel change, resets the cached selection color so that its next read recomputes
 * it.
 */
package com.zendeno.integrations.idea.util

import com.intellij.ide.ui.LafManager
import com.intellij.ide.ui.LafManagerListener

internal object LookAndFeelListener : LafManagerListener {

    override fun lookAndFeelChanged(source: LafManager) {
        SelectionColors.computedColor.reset()
    }

}
