package com.zendeno.integrations.idea.util

import java.awt.Color
import javax.swing.UIManager

internal object SelectionColorComputer : () -> Color {
    override fun invoke(): Color = computeSelectionColor()

    // Takes the hue of the selected color and the saturation and brightness of the list selection background
    private fun computeSelectionColor(): Color {
        // Read on each recompute, so a theme change brings new saturation and brightness.
        val background: Color = UIManager.getColor("List.selectionBackground")
        var hsbSelection = FloatArray(3)
        Color.RGBtoHSB(background.red, background.green, background.blue, hsbSelection)
        val selection = FloatArray(3)
        Color.RGBtoHSB(
            SelectionColors.selectedColor.red,
            SelectionColors.selectedColor.green,
            SelectionColors.selectedColor.blue,
            selection
        )
        // Index 0 is hue, 1 saturation, 2 brightness; the packed RGB gives an opaque color.
        return Color(Color.HSBtoRGB(selection[0], hsbSelection[1], hsbSelection[2]))
    }
}
