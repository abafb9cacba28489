package com.zendeno.integrations.launcher

/**
 * Loads the Win32 helper and tells whether it is loaded; off until a plug-in sets where the helper
 * is loaded from.
 */
var enabledCheck: () -> Boolean = { false }
