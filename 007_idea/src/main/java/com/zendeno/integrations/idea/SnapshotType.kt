/*
 * Declares a binary file type for ZendeNo snapshot files, with the plugin logo as its icon.
 */
package com.zendeno.integrations.idea

import com.intellij.openapi.fileTypes.UserBinaryFileType
import com.zendeno.annotations.PluginFileType

@PluginFileType
class SnapshotType : UserBinaryFileType() {

  init {
    setIcon(Icons.logoIcon)
    name = "ZendeNo Snapshot"
    description = "ZendeNo Snapshot files"
  }

  companion object {
    @JvmStatic
    val INSTANCE = SnapshotType()
  }
}
