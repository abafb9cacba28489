/*
 * Asks the desktop to bring this application to the foreground, but only when the desktop focus
 * flag is on. The first call looks up a requestForeground(boolean) method by reflection. It uses
 * java.awt.Desktop when AgentState reports desktop support, and otherwise the com.apple.eawt
 * Application singleton. The method and its receiver are cached in two private fields, so later
 * calls only invoke the cached method with false.
 */
package com.zendeno.integrations.util

import com.zendeno.agent.runtime.AgentState
import com.zendeno.integrations.config.FeatureFlags
import java.awt.Desktop
import java.lang.reflect.Method

object DesktopActivator {

    @Synchronized
    fun requestForeground() {
        if (!FeatureFlags.isDesktopFocusEnabled()) return
        try {
            // A NoSuchMethodException leaves method null, so the lookup runs again on the next
            // call.
            if (method == null) {
                if (AgentState.isDesktopSupported()) {
                    val targetClass: Class<*> = Desktop::class.java
                    method =
                        targetClass.getMethod("requestForeground", java.lang.Boolean.TYPE)
                    target = Desktop.getDesktop()
                } else {
                    // Fall back to Apple's eawt Application API.
                    val targetClass: Class<*> = Class.forName("com.apple.eawt.Application")
                    method =
                        targetClass.getMethod(
                            "requestForeground",
                            java.lang.Boolean.TYPE
                        )
                    target =
                        targetClass.getMethod("getApplication", *arrayOfNulls(0))?.
                                invoke(null, *arrayOfNulls(0))
                }
            }
            method?.invoke(target, false)
        } catch (e: NoSuchMethodException) {
            // A missing method is printed only when the system property
            // zendeno.debugMacActivation is true.
            if (java.lang.Boolean.getBoolean("zendeno.debugMacActivation")) {
                e.printStackTrace()
            }
        } catch (t: Throwable) {
            t.printStackTrace()
        }
    }

    private var method: Method? = null
    private var target: Any? = null
}
