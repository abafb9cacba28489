package com.zendeno.integrations.commands

import kotlin.reflect.KClass

/**
 * The value a reader supplies for a field newer than the negotiated protocol: parsed from value,
 * or produced by customSerializer when one is named.
 */
@Retention(AnnotationRetention.RUNTIME)
@Target(AnnotationTarget.FIELD)
annotation class DefaultValue(val value: String, val customSerializer: KClass<out com.esotericsoftware.kryo.Serializer<*>> = NoSerializer::class)
