package com.zendeno.integrations.launcher

import com.zendeno.integrations.platform.PlatformUtil
import com.zendeno.integrations.util.NativeWindows

/**
 * Mutable, so the default NativeWindows foreground check can be replaced.
 */
var enabledCheck: () -> Boolean = { 
    NativeWindows.allowForeground(PlatformUtil.foregroundTarget())
}
