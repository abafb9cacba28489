package com.zendeno.integrations.idea.util

import com.intellij.ide.ui.LafManager
import com.intellij.ui.JBColor
import java.awt.Color

object SelectionColors {

    val selectedColor = JBColor(Color(241, 139, 139), Color(100, 12, 12))
    val computedColor = resettableLazy(SelectionColorComputer)

    /**
     * Cached until the look and feel changes, then derived again on the next access.
     */
    private val SELECTED: Color by computedColor

    init {
        // The derived color depends on the look and feel, so it is reset on every change
        LafManager.getInstance().addLafManagerListener(LookAndFeelListener)
    }

    /**
     * true gives the theme-derived color, false the fixed base color.
     */
    fun getColor(selected: Boolean): Color {
        return if (selected) SELECTED else selectedColor
    }

}
