/*
 * Lets a text field's browse button open the executable chooser and puts the picked path into that
 * field.
 */
package com.zendeno.integrations.idea

import com.intellij.openapi.ui.TextFieldWithBrowseButton
import java.awt.event.ActionEvent
import java.awt.event.ActionListener

internal class BrowseListener(private val browseField: TextFieldWithBrowseButton) : ActionListener {
    override fun actionPerformed(e: ActionEvent?) {
        val newPath = chooseExecutable(null, browseField)
        // A canceled chooser returns null, so the field keeps its current text.
        if (newPath != null) {
            browseField.text = newPath
        }
    }
}
