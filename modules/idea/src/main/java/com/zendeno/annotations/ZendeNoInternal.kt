package com.zendeno.annotations

/**
 * Marks the classes the IDE creates by name from the plug-in descriptor.
 */
@Retention(AnnotationRetention.RUNTIME)
@Target(AnnotationTarget.CLASS)
annotation class ZendeNoInternal
