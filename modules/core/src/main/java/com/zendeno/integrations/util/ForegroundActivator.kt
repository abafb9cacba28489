/*
 * Brings the application to the foreground on macOS through reflection and does nothing on other
 * platforms. On Java 9 or later it calls Desktop.requestForeground. Earlier versions use the
 * com.apple.eawt.Application singleton instead. The resolved Method and its receiver live in two
 * fields that only the synchronized activateForeground touches.
 */
package com.zendeno.integrations.util

import com.zendeno.agent.util.JavaVersion
import com.zendeno.integrations.platform.PlatformUtil
import java.awt.Desktop
import java.lang.reflect.Method

@Suppress("SpellCheckingInspection", "DEPRECATION")
object ForegroundActivator {

    @Synchronized
    fun activateForeground() {
        if (PlatformUtil.isMacOS()) {
            try {
                // the method and its target are looked up once and cached
                if (requestForegroundMethod == null) {
                    if (JavaVersion.isJava9OrLater()) {
                        requestForegroundMethod =
                            Desktop::class.java.getMethod(
                                "requestForeground",
                                Boolean::class.javaPrimitiveType
                            )
                        targetObject = Desktop.getDesktop()
                    } else {
                        val applicationClass =
                            Class.forName("com.apple.eawt.Application")
                        requestForegroundMethod =
                            applicationClass.getMethod("requestForeground", Boolean::class.javaPrimitiveType)
                        val getApplication = applicationClass.getMethod("getApplication")
                        // getApplication is static, so it is invoked with a null receiver.
                        targetObject = getApplication?.invoke(null)
                    }
                }

                // The false argument is passed as requestForeground's Boolean parameter.
                requestForegroundMethod?.invoke(targetObject, false)
            } catch (n: NoSuchMethodException) {
                // A failed lookup leaves the method null, so it is retried on the next call; it is
                // printed only when zendeno.debugMacActivation is true.
                if (java.lang.Boolean.getBoolean("zendeno.debugMacActivation")) {
                    n.printStackTrace()
                }
            } catch (t: Throwable) {
                // Any other failure, such as a missing class, is always printed. It also leaves
                // the method null, so the lookup is retried on the next call.
                t.printStackTrace()
            }
        }
    }

    private var requestForegroundMethod: Method? = null
    private var targetObject: Any? = null

}
