package com.zendeno.integrations.idea.support

import com.intellij.ide.ui.LafManager
import com.intellij.ide.ui.LafManagerListener
import com.intellij.ui.JBColor
import java.awt.Color
import javax.swing.UIManager

/**
 * Selection colors that combine the hue of a fixed highlight color with the saturation and
 * brightness of the look and feel's list selection background.
 */
object SelectionColors {
    private val selectionColor = JBColor(Color(241, 139, 139), Color(100, 12, 12))
    /**
     * Computed on first selected lookup and kept until the look and feel changes. The fixed color
     * supplies the hue, and the look and feel's selection background supplies saturation and
     * brightness.
     */
    private val lazyColor = newLazy {
        val laf = UIManager.getColor("List.selectionBackground")

        val hsv = FloatArray(3)
        Color.RGBtoHSB(laf.red, laf.green, laf.blue, hsv)

        val selectionHsb = FloatArray(3)
        // JBColor returns its light or dark variant, so the hue follows the current theme.
        Color.RGBtoHSB(selectionColor.red, selectionColor.green, selectionColor.blue, selectionHsb)

        Color(Color.HSBtoRGB(selectionHsb[0], hsv[1], hsv[2]))
    }

    private val cachedColor by lazyColor

    init {
        LafManager.getInstance().addLafManagerListener(object : LafManagerListener {
            // The next selected lookup recomputes from the new theme.
            override fun lookAndFeelChanged(source: LafManager) =
                lazyColor.reset()
        })
    }

    fun getColor(isSelected: Boolean): Color =
        if (isSelected) {
            cachedColor
        } else {
            selectionColor
        }
}
