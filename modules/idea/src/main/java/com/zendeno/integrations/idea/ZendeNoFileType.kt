/*
 * Registers snapshot files as a user binary file type with the plugin's icon, name and
 * description.
 */
package com.zendeno.integrations.idea

import com.intellij.openapi.fileTypes.UserBinaryFileType

/**
 * File type for ZendeNo snapshots.
 */
class ZendeNoFileType : UserBinaryFileType() {
	init {
		icon = icon16
		name = "ZendeNo Snapshot"
		description = "ZendeNo Snapshot files"
	}
}
