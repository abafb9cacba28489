/*
 * Maps each RecordingType to its toolbar icon. The exhaustive `when` means a new enum constant
 * fails to compile until it gets an icon.
 */
package com.zendeno.integrations.idea

import com.zendeno.integrations.commands.RecordingType
import javax.swing.Icon

private fun iconForType(type: RecordingType): Icon =
        when (type) {
            RecordingType.CPU -> cpuIcon
            RecordingType.MEMORY -> memoryIcon
        }

fun getRecordingIcon(type: RecordingType): Icon =
        iconForType(type)
