/*
 * Sets a table's grid color: looks and feels named "Windows" use the control color, all others the
 * table grid color, else gray.
 */
package com.zendeno.integrations.idea.graph

import com.intellij.ide.ui.LafManager
import com.intellij.ui.table.TableView
import java.awt.Color
import javax.swing.UIManager
import javax.swing.plaf.ColorUIResource

/**
 * Gives the table the grid color of the current look and feel.
 */
class GridColorUpdater(private val table: TableView<*>) {
    fun install() {
        val gridColor: Color
        if (LafManager.getInstance().currentLookAndFeel?.name?.startsWith("Windows") == true) {
            // Copying the RGB into a plain Color keeps Swing's UI updates, which replace only
            // UIResource colors, from overwriting it.
            gridColor = Color(UIManager.getColor("control").rgb)
        } else {
            gridColor = UIManager.getColor("Table.gridColor") ?: ColorUIResource(Color.GRAY)
        }
        table.gridColor = gridColor
    }
}
