/*
 * Maps each recording type to its toolbar icon, with separate icons for CPU and memory.
 */
package com.zendeno.integrations.idea

import com.zendeno.integrations.commands.RecordingType
import javax.swing.Icon

fun getRecordingIcon(type: RecordingType): Icon {
    return chooseRecordingIcon(type)
}

private fun chooseRecordingIcon(type: RecordingType): Icon {
    // This when is an expression over the enum, so a new RecordingType fails to compile until it
    // gets an icon here.
    return when (type) {
        RecordingType.CPU -> ICON_CPU_16
        RecordingType.MEMORY -> ICON_MEMORY_16
    }
}
