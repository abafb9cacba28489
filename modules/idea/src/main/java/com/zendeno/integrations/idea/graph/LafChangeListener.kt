package com.zendeno.integrations.idea.graph

import com.intellij.ide.ui.LafManager
import com.intellij.ide.ui.LafManagerListener

/**
 * UIManager colors change with the look and feel, so the grid color is set again on every change.
 */
class LafChangeListener(private val gridColorUpdater: GridColorUpdater) : LafManagerListener {
    override fun lookAndFeelChanged(source: LafManager) {
        gridColorUpdater.install()
    }
}
