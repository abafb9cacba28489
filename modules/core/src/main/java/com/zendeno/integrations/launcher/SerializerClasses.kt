/*
 * Bundles the factory and descriptor classes, defaulting to the standard ones so callers may
 * substitute their own.
 */
package com.zendeno.integrations.launcher

import com.zendeno.integrations.data.ClassDescriptor
import com.zendeno.integrations.data.MethodDescriptor

data class SerializerClasses(
    val factory: Class<out KryoSerializerFactory> = KryoSerializerFactory::class.java,
    val classDesc: Class<*> = ClassDescriptor::class.java,
    val methodDesc: Class<*> = MethodDescriptor::class.java
)
