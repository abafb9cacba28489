package com.zendeno.integrations.commands

/**
 * Marks a class as transferable and a field as transferred. value is the protocol version that
 * introduced the field; read from java.lang.reflect.Field, so it targets fields, not properties.
 */
@Retention(AnnotationRetention.RUNTIME)
@Target(AnnotationTarget.CLASS, AnnotationTarget.FIELD)
annotation class Serialize(val value: Int = 1)
