/*
 * Brings the running application to the foreground on macOS by calling a requestForeground method
 * found through reflection, and caches the method and its target after the first lookup. On other
 * platforms requestForeground does nothing.
 */
package com.zendeno.integrations.util

import com.zendeno.agent.util.JavaVersion
import com.zendeno.integrations.platform.PlatformUtil
import java.awt.Desktop
import java.lang.reflect.Method

object AppActivator
{
    private var _foregroundMethod: Method? = null
    private var _foregroundTarget: Any? = null

    // Synchronized so that concurrent callers do not race while filling the two cached fields.
    @Synchronized
    fun requestForeground() {
        if (PlatformUtil.isMacOS()) {
            try {
                if (_foregroundMethod == null) {
                    // The method is looked up by reflection, either on java.awt.Desktop or on the Apple extension
                    if (JavaVersion.isJava9OrLater()) {
                        _foregroundMethod = Desktop::class.java.getMethod("requestForeground", java.lang.Boolean.TYPE)
                        _foregroundTarget = Desktop.getDesktop()
                    } else {
                        val clsApplication = Class.forName("com.apple.eawt.Application")

                        _foregroundMethod = clsApplication.getMethod("requestForeground", java.lang.Boolean.TYPE)
                        _foregroundTarget = clsApplication.getMethod("getApplication").invoke(null)
                    }
                }

                _foregroundMethod?.invoke(_foregroundTarget, java.lang.Boolean.FALSE)
            } catch (e: NoSuchMethodException) {
                // A missing method is printed only when the zendeno.debugMacActivation system
                // property is true, while any other failure is always printed.
                if (java.lang.Boolean.getBoolean("zendeno.debugMacActivation")) {
                    e.printStackTrace()
                }
            } catch (e: Throwable) {
                e.printStackTrace()
            }
        }
    }
}
