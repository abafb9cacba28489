package com.zendeno.integrations.idea

/**
 * The plug-in settings kept by ZendeNoSettingsProvider in zendeno.xml.
 */
class ZendeNoState {
    var openNewWindow = false
    var executablePath: String? = null
}
