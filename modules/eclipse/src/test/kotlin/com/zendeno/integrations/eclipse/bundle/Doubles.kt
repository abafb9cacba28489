package com.zendeno.integrations.eclipse.bundle

import java.lang.reflect.Proxy

/**
 * An implementation of an Eclipse interface for a test: answer gets the method name and arguments;
 * what it leaves unanswered returns null.
 */
inline fun <reified T> double(crossinline answer: (String, Array<out Any?>) -> Any?): T =
    Proxy.newProxyInstance(T::class.java.classLoader, arrayOf(T::class.java)) { proxy, method, args ->
        when (method.name) {
            "hashCode" -> System.identityHashCode(proxy)
            "equals" -> proxy === args[0]
            "toString" -> T::class.java.simpleName
            else -> answer(method.name, args ?: emptyArray())
        }
    } as T
